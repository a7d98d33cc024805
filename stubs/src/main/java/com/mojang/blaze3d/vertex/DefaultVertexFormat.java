// Stand-in for the game's renderer: the vertex formats it defines.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** No vertex attributes: the shader makes its vertices from their index. */
    public static final VertexFormat EMPTY = new VertexFormat();

    private DefaultVertexFormat() {}
}
