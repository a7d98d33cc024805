// Stand-in for the game: a texture the client loaded, with the view passes sample it through.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class AbstractTexture {
    private static final int USAGE = com.mojang.blaze3d.textures.GpuTexture.USAGE_TEXTURE_BINDING;

    private final GpuTextureView view;

    public AbstractTexture(String label, int width, int height) {
        var device = RenderSystem.getDevice();
        GpuTexture texture = device.createTexture(() -> label, USAGE, GpuFormat.RGBA8_UNORM, width, height, 1, 1);
        this.view = device.createTextureView(texture);
    }

    public GpuTextureView getTextureView() {
        return view;
    }

    /** The sampler it is drawn with: nearest texel, clamped to the edge. */
    public GpuSampler getSampler() {
        return RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
    }
}
