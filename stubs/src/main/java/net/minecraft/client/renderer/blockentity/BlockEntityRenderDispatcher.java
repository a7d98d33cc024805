// Stand-in for the game: takes what a block entity looks like this frame, then submits its model for a camera.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    public record RenderState(BlockState state) {
    }

    /** What the block entity looks like; the game gives null for one it has no renderer for. */
    @Nullable
    public RenderState tryExtractRenderState(BlockEntity blockEntity, float partialTick) {
        return new RenderState(blockEntity.getBlockState());
    }

    /** Submits the block entity with its block's corner at (x, y, z) from the camera. */
    public void submit(RenderState state, CameraRenderState camera, double x, double y, double z, SubmitNodeStorage storage) {
        storage.submit(state);
    }
}
