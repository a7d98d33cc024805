// Stand-in for the game's renderer: a render target: a colour texture and an optional depth texture of one size, with their views.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

public abstract class RenderTarget {
    private static final int USAGE = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_COPY_SRC;

    public int width;
    public int height;
    protected final String label;
    protected final boolean useDepth;
    protected final GpuFormat format;
    @Nullable protected GpuTexture colorTexture;
    @Nullable protected GpuTexture depthTexture;
    @Nullable protected GpuTextureView colorTextureView;
    @Nullable protected GpuTextureView depthTextureView;

    protected RenderTarget(@Nullable String label, boolean useDepth, GpuFormat format) {
        this.label = label == null ? "Unnamed" : label;
        this.useDepth = useDepth;
        this.format = format;
    }

    /**
     * Takes any width and height in this stub, unlike the game's RenderTarget, which throws
     * IllegalArgumentException when a size is not positive or exceeds the device's maximum texture
     * size.
     */
    public void createBuffers(int width, int height) {
        var device = RenderSystem.getDevice();
        this.width = width;
        this.height = height;
        colorTexture = device.createTexture(() -> label + " / Color", USAGE, format, width, height, 1, 1);
        colorTextureView = device.createTextureView(colorTexture);
        if (useDepth) {
            depthTexture = device.createTexture(() -> label + " / Depth", USAGE, GpuFormat.DEPTH32_FLOAT, width, height, 1, 1);
            depthTextureView = device.createTextureView(depthTexture);
        }
    }

    public void destroyBuffers() {
        for (var view : new GpuTextureView[] {colorTextureView, depthTextureView}) {
            if (view != null) view.close();
        }
        for (var texture : new GpuTexture[] {colorTexture, depthTexture}) {
            if (texture != null) texture.close();
        }
        colorTextureView = depthTextureView = null;
        colorTexture = depthTexture = null;
    }

    @Nullable
    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    @Nullable
    public GpuTextureView getDepthTextureView() {
        return depthTextureView;
    }
}
