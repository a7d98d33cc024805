// Stand-in for the game's renderer: the device. It serves both the older calls made here and the newer GPU API it extends.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.ShaderSource;
import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.function.Supplier;

public class GpuDevice extends com.mojang.renderpearl.api.device.GpuDevice {
    /**
     * A fixed value, where the game asks the driver for its limit.
     */
    private static final int MAX_TEXTURE_SIZE = 16384;

    public int getMaxTextureSize() {
        return MAX_TEXTURE_SIZE;
    }

    /**
     * Label, usage, depth and mip levels are ignored, where the game keeps them on the texture.
     */
    public GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        return new GpuTexture(format, width, height);
    }

    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        return new GpuTexture(format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(size);
    }

    /** Valid when the source has both of the pipeline's shaders; the stand-in compiles nothing. */
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline, ShaderSource source) {
        var valid = source.get(pipeline.getVertexShader(), ShaderType.VERTEX) != null
                && source.get(pipeline.getFragmentShader(), ShaderType.FRAGMENT) != null;
        return new CompiledRenderPipeline(pipeline, valid);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
