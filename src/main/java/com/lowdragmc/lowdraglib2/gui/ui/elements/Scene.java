package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.client.scene.FBOWorldSceneRenderer;
import com.lowdragmc.lowdraglib2.client.scene.IBlockCompileHook;
import com.lowdragmc.lowdraglib2.client.scene.WorldSceneRenderer;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.SceneLighting;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Shows blocks of a level, with its entities, in 3D in its box. Its renderer draws them each frame at the box's size
 * in pixels, looking at the centre of the rendered core from far enough for all of it to be in view, from the side
 * the camera's yaw and pitch turn it to.
 */
public class Scene extends UIElement {
    @Getter
    @Nullable
    private FBOWorldSceneRenderer renderer;
    private List<BlockPos> core = List.of();
    /** Degrees about the core, from +X toward +Z. */
    private float yaw = 45;
    /** Degrees above level. */
    private float pitch = 30;

    /** Shows the level, with nothing of it rendered until a core is set; a renderer shown before is freed. */
    public Scene createScene(Level level) {
        if (renderer != null) {
            renderer.releaseResource();
        }
        renderer = new FBOWorldSceneRenderer(level, 1, 1);
        updateCamera();
        return this;
    }

    public void setRenderedCore(Collection<BlockPos> blocks) {
        setRenderedCore(blocks, null);
    }

    /** Renders these blocks, their vertices through the hook when there is one, and looks at them. */
    public void setRenderedCore(Collection<BlockPos> blocks, @Nullable IBlockCompileHook hook) {
        requireRenderer().setRenderedBlocks(blocks, hook);
        core = List.copyOf(blocks);
        updateCamera();
    }

    /** Compiles on a worker thread, the frames meanwhile showing what was compiled before. */
    public void useCacheBuffer() {
        requireRenderer().useCacheBuffer();
    }

    /** Compiles the core again, after the level changed. */
    public void needCompileCache() {
        requireRenderer().needCompileCache();
    }

    /** Turns the camera about the core: yaw in degrees from +X toward +Z, pitch in degrees above level. */
    public void setCameraYawAndPitch(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        updateCamera();
    }

    public void setLighting(SceneLighting lighting) {
        requireRenderer().setLighting(lighting);
    }

    private FBOWorldSceneRenderer requireRenderer() {
        return Objects.requireNonNull(renderer, "no scene was created");
    }

    /** Looks at the centre of the core's box, from far enough for the sphere round the box to fit the view's height. */
    private void updateCamera() {
        if (renderer == null || core.isEmpty()) return;
        var min = new Vector3f(Float.MAX_VALUE);
        var max = new Vector3f(-Float.MAX_VALUE);
        for (var pos : core) {
            min.min(new Vector3f(pos.getX(), pos.getY(), pos.getZ()));
            max.max(new Vector3f(pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1));
        }
        double radius = max.distance(min) / 2;
        double distance = radius / Math.sin(Math.toRadians(WorldSceneRenderer.FOV / 2));
        renderer.setCameraLookAt(new Vector3f(min).add(max).mul(0.5f), distance, Math.toRadians(yaw), Math.toRadians(pitch));
    }

    /** Draws its background and children, then the scene over its box, drawn at the box's size in pixels. */
    @Override
    public void draw(GUIContext context) {
        super.draw(context);
        if (renderer == null || getSizeWidth() <= 0 || getSizeHeight() <= 0) return;
        var from = localToScreen(getPositionX(), getPositionY());
        var to = localToScreen(getPositionX() + getSizeWidth(), getPositionY() + getSizeHeight());
        int scale = Minecraft.getInstance().getWindow().getGuiScale();
        renderer.resize(Math.max(1, Math.round((to.x - from.x) * scale)), Math.max(1, Math.round((to.y - from.y) * scale)));
        renderer.render();
        renderer.blit(context, from.x, from.y, to.x - from.x, to.y - from.y);
    }

    @Override
    protected void onModularUIRemoved() {
        if (renderer != null) {
            renderer.releaseResource();
        }
    }
}
