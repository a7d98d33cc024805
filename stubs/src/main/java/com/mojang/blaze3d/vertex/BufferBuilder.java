// Stand-in for the game's renderer: builds one draw's vertices; the stand-in keeps each vertex's position only.
// The real game gets the mod's IVertexConsumerExt mixed in; the stand-in implements it plainly.
package com.mojang.blaze3d.vertex;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.IVertexConsumerExt;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;

public class BufferBuilder implements VertexConsumer, IVertexConsumerExt {
    private static final int POSITION_BYTES = 12;

    private ByteBuffer positions = ByteBuffer.allocate(16 * POSITION_BYTES);
    private int vertexCount;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (positions.remaining() < POSITION_BYTES) {
            positions = ByteBuffer.allocate(positions.capacity() * 2).put(positions.flip());
        }
        positions.putFloat(x).putFloat(y).putFloat(z);
        vertexCount++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public void ldlib2$setElement(VertexFormatElement element, float... values) {
        if (values.length != element.count()) {
            throw new IllegalArgumentException(values.length + " values for an element of " + element.count());
        }
    }

    public int vertexCount() {
        return vertexCount;
    }

    /** The vertices built, or null when none was added. */
    @Nullable
    public MeshData build() {
        return vertexCount == 0 ? null : new MeshData(positions.flip(), vertexCount);
    }
}
