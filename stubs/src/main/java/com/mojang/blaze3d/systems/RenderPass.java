// Stand-in for the game's renderer: a render pass; the stand-in renderer draws nothing, so it keeps nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderPass implements AutoCloseable {
    /**
     * The pipeline is dropped, where the game keeps it for the draws that follow.
     */
    public void setPipeline(RenderPipeline pipeline) {
    }

    public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
        if (view.isClosed()) {
            throw new IllegalStateException("texture view for " + name + " is closed");
        }
    }

    public void setUniform(String name, GpuBuffer buffer) {
        if (buffer.isClosed()) {
            throw new IllegalStateException("buffer for " + name + " is closed");
        }
    }

    public void draw(int firstVertex, int vertexCount) {
    }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
    }

    @Override
    public void close() {
    }
}
