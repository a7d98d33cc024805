// Stand-in for the game: a texture of the client's, on the GPU at its image's size, or 16 by 16 (the game's missing texture) when the resources have no such image; it holds no texels.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;
import javax.imageio.ImageIO;

import net.minecraft.server.packs.resources.Resource;

public class AbstractTexture {
    private final GpuTextureView textureView;

    AbstractTexture(Optional<Resource> image) {
        int width = 16;
        int height = 16;
        if (image.isPresent()) {
            try {
                var read = ImageIO.read(image.get().location());
                width = read.getWidth();
                height = read.getHeight();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        var device = RenderSystem.getDevice();
        textureView = device.createTextureView(device.createTexture(() -> "texture", GpuTexture.USAGE_TEXTURE_BINDING, GpuFormat.RGBA8_UNORM, width, height, 1, 1));
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }

    public GpuSampler getSampler() {
        return RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
    }
}
