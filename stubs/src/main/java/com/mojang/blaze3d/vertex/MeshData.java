// Stand-in for the game's renderer: the vertices a builder built, ready to be put in a GPU buffer.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public record MeshData(ByteBuffer vertexBuffer, int vertexCount) {
}
