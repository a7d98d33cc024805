// Stand-in for the game: takes what an entity looks like this frame, then submits its model for a camera.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public record RenderState(EntityType<?> type) {
    }

    public RenderState extractEntity(Entity entity, float partialTick) {
        return new RenderState(entity.getType());
    }

    /** Submits the entity at (x, y, z) from the camera, turned to it where its model faces the camera. */
    public void submit(RenderState state, CameraRenderState camera, double x, double y, double z, SubmitNodeStorage storage) {
        storage.submit(state);
    }
}
