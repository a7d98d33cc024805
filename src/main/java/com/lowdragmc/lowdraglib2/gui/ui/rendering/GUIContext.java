package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.client.gui.render.state.BlitRenderState;
import net.minecraft.client.gui.render.state.ColoredRectangleRenderState;
import net.minecraft.client.gui.render.state.GuiElementRenderState;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.renderer.RenderPipelines;

/** What a UI draws with in one frame: its draws go to the game's GUI render state, in order. */
public class GUIContext {
    private final GuiRenderState renderState;

    public GUIContext(GuiRenderState renderState) {
        this.renderState = renderState;
    }

    /** Draws a texture over the rectangle (x0, y0)-(x1, y1), with its corners at the given texture coordinates. */
    public void blit(RenderPipeline pipeline, GpuTextureView texture, GpuSampler sampler,
                     float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1, int color) {
        renderState.submitBlit(new BlitRenderState(pipeline, texture, sampler, x0, y0, x1, y1, u0, v0, u1, v1, color));
    }

    /** Fills the rectangle (x0, y0)-(x1, y1) with an ARGB colour. */
    public void fill(float x0, float y0, float x1, float y1, int color) {
        renderState.submitGuiElement(new ColoredRectangleRenderState(RenderPipelines.GUI, x0, y0, x1, y1, color));
    }

    /** Draws an element that builds its own vertices for its own pipeline. */
    public void submit(GuiElementRenderState element) {
        renderState.submitGuiElement(element);
    }
}
