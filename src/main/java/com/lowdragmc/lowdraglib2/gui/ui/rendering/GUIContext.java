package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.client.gui.render.state.BlitRenderState;
import net.minecraft.client.gui.render.state.ColoredRectangleRenderState;
import net.minecraft.client.gui.render.state.GuiElementRenderState;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.gui.render.state.GuiTextRenderState;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;

/** What a UI draws with in one frame: its draws go to the game's GUI render state, in order, clipped to the clip in force. */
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

    /** Draws a line of text in the font, its top left at (x, y), {@code scale} times the font's line height high. */
    public void drawText(Identifier font, String text, float x, float y, float scale) {
        renderState.submitText(new GuiTextRenderState(font, text, x, y, scale, renderState.clip()));
    }

    /** Clips what is drawn from now on to the area (left, top, right, bottom) within the clip in force, until {@link #popClip}. */
    public void pushClip(Vector4f area) {
        var clip = renderState.clip();
        renderState.pushClip(clip == null ? new Vector4f(area) : new Vector4f(Math.max(area.x, clip.x), Math.max(area.y, clip.y),
                Math.min(area.z, clip.z), Math.min(area.w, clip.w)));
    }

    public void popClip() {
        renderState.popClip();
    }

    /** The clip in force, (left, top, right, bottom), or null when nothing is clipped. */
    @Nullable
    public Vector4f getClip() {
        return renderState.clip();
    }
}
