// Stand-in for the game's renderer: builds one draw's vertices; the stand-in keeps only how many were added.
// The real game gets the mod's IVertexConsumerExt mixed in; the stand-in implements it plainly.
package com.mojang.blaze3d.vertex;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.IVertexConsumerExt;

public class BufferBuilder implements VertexConsumer, IVertexConsumerExt {
    private int vertexCount;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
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
}
