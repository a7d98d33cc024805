// Stand-in for the game's GPU API: a texture; it keeps its format, width and closed state and holds no texels.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture implements AutoCloseable {
    private final GpuFormat format;
    private final int width;
    private boolean closed;

    public GpuTexture(GpuFormat format, int width) {
        this.format = format;
        this.width = width;
    }

    public GpuFormat getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
