package com.lowdragmc.lowdraglib2.utils.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block to put in a level: the state it is placed in.
 */
public record BlockInfo(BlockState blockState) {
    /** The block in its default state. */
    public static BlockInfo fromBlock(Block block) {
        return new BlockInfo(block.defaultBlockState());
    }
}
