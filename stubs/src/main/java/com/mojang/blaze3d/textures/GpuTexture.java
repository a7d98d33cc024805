// Stand-in for the game's renderer: a texture; it keeps its format, size and closed state and holds no texels.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;

    private final Enum<?> format;
    private final int width;
    private final int height;
    private boolean closed;

    public GpuTexture(Enum<?> format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public Enum<?> getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
