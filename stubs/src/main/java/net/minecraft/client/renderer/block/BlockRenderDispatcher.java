// Stand-in for the game: puts a block's model into the vertices of its section. The stand-in's block models are whole
// cubes: four vertices for each of the six faces, at the block's place in its section.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    /** Each face's corners of the unit cube; corner i is at x = bit 0, y = bit 1, z = bit 2 of i. */
    private static final int[][] FACES = {{0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}};

    public void renderBatched(BlockState state, BlockPos pos, VertexConsumer consumer) {
        if (state.block().getRenderShape() != RenderShape.MODEL) {
            return;
        }
        for (var face : FACES) {
            for (int corner : face) {
                consumer.addVertex((pos.getX() & 15) + (corner & 1), (pos.getY() & 15) + (corner >> 1 & 1),
                        (pos.getZ() & 15) + (corner >> 2 & 1)).setColor(-1);
            }
        }
    }
}
