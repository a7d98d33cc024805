// Stand-in for the game: a world of blocks and the block entities among them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class Level {
    public abstract BlockState getBlockState(BlockPos pos);

    /** Puts the block at the position, with its block entity if it has one; true when it was set. */
    public abstract boolean setBlockAndUpdate(BlockPos pos, BlockState state);

    @Nullable
    public abstract BlockEntity getBlockEntity(BlockPos pos);
}
