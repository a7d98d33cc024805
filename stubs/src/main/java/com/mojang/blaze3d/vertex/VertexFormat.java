// Stand-in for the game's renderer: the layout of a vertex; the stand-in renderer reads no vertices.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        TRIANGLES
    }
}
