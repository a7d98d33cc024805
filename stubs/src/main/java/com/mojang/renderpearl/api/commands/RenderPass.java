// Stand-in for the game's GPU API: a render pass; the stand-in renderer draws nothing, so it keeps nothing.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderPass implements AutoCloseable {
    public void setPipeline(CompiledRenderPipeline pipeline) {
    }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
        if (view.isClosed()) {
            throw new IllegalStateException("texture view for " + name + " is closed");
        }
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        if (slice.buffer().isClosed()) {
            throw new IllegalStateException("buffer for " + name + " is closed");
        }
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        if (buffer.isClosed()) {
            throw new IllegalStateException("vertex buffer " + slot + " is closed");
        }
    }

    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
    }

    @Override
    public void close() {
    }
}
