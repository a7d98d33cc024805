// Stand-in for the game: which section layer each block is drawn in; the glass the mod names is translucent, the rest
// solid.
package net.minecraft.client.renderer;

import java.util.Map;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemBlockRenderTypes {
    private static final Map<Block, ChunkSectionLayer> LAYERS = Map.of(Blocks.RED_STAINED_GLASS, ChunkSectionLayer.TRANSLUCENT);

    private ItemBlockRenderTypes() {}

    public static ChunkSectionLayer getChunkRenderType(BlockState state) {
        return LAYERS.getOrDefault(state.block(), ChunkSectionLayer.SOLID);
    }
}
