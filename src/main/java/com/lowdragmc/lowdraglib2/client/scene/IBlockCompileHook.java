package com.lowdragmc.lowdraglib2.client.scene;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.core.BlockPos;

/**
 * Changes a rendered block's vertices as a scene compiles them; called on the thread that compiles.
 */
@FunctionalInterface
public interface IBlockCompileHook {
    /** Where the block's vertices in the layer go: the given consumer, or one that passes them on to it changed. */
    VertexConsumer apply(BlockPos pos, ChunkSectionLayer layer, VertexConsumer consumer);
}
