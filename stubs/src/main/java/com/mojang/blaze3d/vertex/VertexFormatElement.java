// Stand-in for the game's renderer: one attribute of a vertex, its type and component count, registered under an id.
package com.mojang.blaze3d.vertex;

public record VertexFormatElement(int id, int index, Type type, Usage usage, int count) {
    public static final VertexFormatElement POSITION = register(0, 0, Type.FLOAT, Usage.POSITION, 3);
    public static final VertexFormatElement COLOR = register(1, 0, Type.UBYTE, Usage.COLOR, 4);
    public static final VertexFormatElement UV0 = register(2, 0, Type.FLOAT, Usage.UV, 2);

    public static VertexFormatElement register(int id, int index, Type type, Usage usage, int count) {
        return new VertexFormatElement(id, index, type, usage, count);
    }

    public enum Type {
        FLOAT,
        UBYTE
    }

    public enum Usage {
        POSITION,
        COLOR,
        UV,
        GENERIC
    }
}
