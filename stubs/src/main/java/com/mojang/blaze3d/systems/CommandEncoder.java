// Stand-in for the game's renderer: records buffer writes, render passes and copies; the stand-in renderer draws nothing, so a buffer read back holds zeros.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Supplier;

import org.joml.Vector4fc;

public class CommandEncoder extends com.mojang.renderpearl.api.commands.CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, OptionalInt clearColor) {
        return createRenderPass(label, color);
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4fc> clearColor) {
        return createRenderPass(label, color);
    }

    /**
     * Clear colours are dropped, where the game clears the target when the pass starts.
     */
    private RenderPass createRenderPass(Supplier<String> label, GpuTextureView color) {
        if (color.isClosed()) {
            throw new IllegalStateException(label.get() + " targets a closed texture view");
        }
        return new RenderPass();
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if (slice.buffer().isClosed() || data.remaining() > slice.length()) {
            throw new IllegalStateException("cannot write " + data.remaining() + " bytes to " + slice);
        }
    }

    /** Copies the texture's texels into the buffer at the offset, then runs the callback. */
    public void copyTextureToBuffer(GpuTexture source, GpuBuffer destination, long offset, Runnable callback, int mipLevel) {
        if (source.isClosed() || destination.isClosed()) {
            throw new IllegalStateException("cannot copy from a closed texture or into a closed buffer");
        }
        // The callback runs at once, with nothing copied, where the game runs it after the GPU
        // finishes the copy.
        callback.run();
    }

    public GpuBuffer.MappedView mapBuffer(GpuBuffer buffer, boolean read, boolean write) {
        return new GpuBuffer.MappedView(ByteBuffer.allocate((int) buffer.slice().length()));
    }
}
