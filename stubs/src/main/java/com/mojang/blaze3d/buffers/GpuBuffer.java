// Stand-in for the game's renderer: a buffer on the GPU; it keeps its size and closed state and holds no data.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_READ = 1;
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_UNIFORM = 128;

    private final long size;
    private boolean closed;

    public GpuBuffer(long size) {
        this.size = size;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** A buffer's bytes, mapped for the CPU until closed. */
    public record MappedView(ByteBuffer data) implements AutoCloseable {
        @Override
        public void close() {
        }
    }
}
