package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

/**
 * A lightweight {@link RenderTarget} subclass that never allocates GPU textures itself.
 * <p>
 * {@link #bind} swaps in another target's color and depth attachments together with its
 * dimensions, so a bound pass renders into that target. {@link #unbind} clears those
 * attachments back to null so no GPU reference is retained after the pass.
 * <p>
 * Destroying buffers is a no-op, and creating them only records the given size.
 */
public class VisualLayerRenderTarget extends RenderTarget {

    public VisualLayerRenderTarget() {
        // The true flag and RGBA8 format are fixed here because a bound pass uses the other
        // target's attachments, not textures made by this one.
        super("ldlib2-visual-layer", true, GpuFormat.RGBA8_UNORM);
    }

    /**
     * Swap in another target's attachments and record its dimensions.
     *
     * @param color     the color texture view
     * @param colorTex  the color texture
     * @param depth     the depth texture view
     * @param depthTex  the depth texture
     * @param width     target width in pixels
     * @param height    target height in pixels
     */
    public void bind(GpuTextureView color, GpuTexture colorTex,
                     GpuTextureView depth, GpuTexture depthTex,
                     int width, int height) {
        // All four attachments and the size are replaced together, so a pass never pairs one
        // target's color with another's depth or dimensions.
        this.colorTexture = colorTex;
        this.depthTexture = depthTex;
        this.colorTextureView = color;
        this.depthTextureView = depth;
        this.width = width;
        this.height = height;
    }

    /** Clear all attachments back to null, dropping references to the bound buffers. */
    public void unbind() {
        // Width and height are left as they were; only the texture references are dropped.
        this.colorTextureView = null;
        this.colorTexture = null;
        this.depthTextureView = null;
        this.depthTexture = null;
    }

    @Override
    public void destroyBuffers() {
        // No textures of our own; the bound target owns them.
    }

    /**
     * Only the size is recorded, so there is never a texture here for destroyBuffers to free.
     */
    public void createBuffers(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
