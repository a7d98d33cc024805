// Stand-in for the game's renderer: packs uniform values into a buffer by the std140 alignment rules.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;

/**
 * Packs only vec4, ivec2 and int here; the game's builder also packs floats, vec2, vec3 and
 * matrices.
 */
public final class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Std140Builder onStack(MemoryStack stack, int size) {
        return new Std140Builder(stack.calloc(size));
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putIVec2(int x, int y) {
        align(8);
        buffer.putInt(x).putInt(y);
        return this;
    }

    public Std140Builder putInt(int value) {
        align(4);
        buffer.putInt(value);
        return this;
    }

    public ByteBuffer get() {
        return buffer.flip();
    }

    private void align(int alignment) {
        buffer.position((buffer.position() + alignment - 1) & -alignment);
    }
}
