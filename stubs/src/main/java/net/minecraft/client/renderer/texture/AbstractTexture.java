// Stand-in for the game: a texture the client holds, as a view of a GPU texture object and the sampler it is drawn with.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public class AbstractTexture {
    private final GpuTextureView textureView;

    AbstractTexture(String label) {
        var device = RenderSystem.getDevice();
        textureView = device.createTextureView(device.createTexture(() -> label, 0, GpuFormat.RGBA8_UNORM, 16, 16, 1, 1));
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }

    public GpuSampler getSampler() {
        return RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
    }
}
