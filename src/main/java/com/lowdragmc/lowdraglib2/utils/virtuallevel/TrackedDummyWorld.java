package com.lowdragmc.lowdraglib2.utils.virtuallevel;

import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/**
 * A level of its own, apart from the game's, for scenes: the blocks put in it (air where there is none), the block
 * entities of those that have one, and the entities added to it. Scenes compile it on a worker thread too, so it may
 * be read from another thread while it is changed.
 */
public class TrackedDummyWorld extends Level {
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    @Getter
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public void addBlock(BlockPos pos, BlockInfo info) {
        setBlockAndUpdate(pos, info.blockState());
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Puts the block there, replacing the block entity that was there with the new block's, if it has one. */
    @Override
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        var at = pos.immutable();
        blocks.put(at, state);
        if (state.block() instanceof EntityBlock block) {
            blockEntities.put(at, block.newBlockEntity(at, state));
        } else {
            blockEntities.remove(at);
        }
        return true;
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }
}
