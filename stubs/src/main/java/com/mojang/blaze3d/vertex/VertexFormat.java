// Stand-in for the game's renderer: the layout of a vertex, its elements by attribute name; the stand-in renderer reads no vertices.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public static Builder builder() {
        return new Builder();
    }

    public enum Mode {
        TRIANGLES,
        QUADS
    }

    /** Takes the elements in order; the stand-in keeps none. */
    public static final class Builder {
        private Builder() {}

        public Builder add(String name, VertexFormatElement element) {
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat();
        }
    }
}
