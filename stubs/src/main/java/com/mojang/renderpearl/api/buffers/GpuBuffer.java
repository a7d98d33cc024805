// Stand-in for the game's GPU API: a buffer on the GPU; it keeps its closed state and holds no data.
package com.mojang.renderpearl.api.buffers;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_VERTEX = 32;

    private boolean closed;

    public GpuBufferSlice slice(long offset, long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
