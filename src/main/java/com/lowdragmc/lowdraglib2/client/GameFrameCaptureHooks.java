package com.lowdragmc.lowdraglib2.client;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.IGuiRenderStateExt;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.VisualLayerRenderTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.Consumer;

import net.minecraft.client.gui.render.state.GuiRenderState;

/**
 * Added to the game's GUI renderer, which draws a frame's GUI elements in order into a colour and a depth view: the
 * game frame is copied for {@link GameFrameCapture} before the element at the capture stratum is drawn, and at the end
 * as the fallback. The copy reads a {@link RenderTarget}, so the renderer's views are lent to a
 * {@link VisualLayerRenderTarget} for it.
 */
public final class GameFrameCaptureHooks {
    private static final VisualLayerRenderTarget LAYER = new VisualLayerRenderTarget();

    private GameFrameCaptureHooks() {}

    /** Before the element at this index of the state is drawn. */
    public static void beforeElement(GuiRenderState state, int index, GpuTextureView color, GpuTextureView depth) {
        if (index == ((IGuiRenderStateExt) state).ldlib2$getFrameCaptureStratum()) {
            copy(color, depth, GameFrameCapture::copyFrom);
        }
    }

    /** After the last element; also copies when the stratum was marked after every element. */
    public static void afterElements(GpuTextureView color, GpuTextureView depth) {
        copy(color, depth, GameFrameCapture::copyAtEnd);
    }

    private static void copy(GpuTextureView color, GpuTextureView depth, Consumer<RenderTarget> copy) {
        var texture = color.texture();
        LAYER.bind(color, texture, depth, depth.texture(), texture.getWidth(), texture.getHeight());
        try {
            copy.accept(LAYER);
        } finally {
            LAYER.unbind();
        }
    }
}
