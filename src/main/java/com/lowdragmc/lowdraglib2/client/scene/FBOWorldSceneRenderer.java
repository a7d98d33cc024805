package com.lowdragmc.lowdraglib2.client.scene;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * A scene renderer with a colour and depth target of its own, which it draws the scene into and then shows in the GUI.
 */
public class FBOWorldSceneRenderer extends WorldSceneRenderer {
    private static final int USAGE = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_COPY_SRC;

    private int width;
    private int height;
    @Nullable
    private GpuTextureView color;
    @Nullable
    private GpuTextureView depth;

    /** Draws the level into a target of this size in pixels. */
    public FBOWorldSceneRenderer(Level level, int width, int height) {
        super(level);
        this.width = width;
        this.height = height;
    }

    /** Draws into a target of this size from the next frame on. */
    public void resize(int width, int height) {
        if (width != this.width || height != this.height) {
            closeTarget();
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Draws the scene, then shows it over the rectangle at (x, y) of the size, in GUI units, in this frame's GUI. The
     * pointer's place is taken as the caller gives it (-1 when it is off the scene); nothing is picked with it.
     */
    public void drawScene(int x, int y, int width, int height, int mouseX, int mouseY) {
        render();
        blit(new GUIContext(Minecraft.getInstance().gameRenderer.gameRenderState().guiRenderState), x, y, width, height);
    }

    /** Draws the scene into the target, made at its size the first time. */
    public void render() {
        if (color == null || depth == null) {
            var device = RenderSystem.getDevice();
            color = device.createTextureView(device.createTexture(() -> "Scene color", USAGE, GpuFormat.RGBA8_UNORM, width, height, 1, 1));
            depth = device.createTextureView(device.createTexture(() -> "Scene depth", USAGE, GpuFormat.DEPTH32_FLOAT, width, height, 1, 1));
        }
        renderScene(color, depth);
    }

    /** Shows the last picture drawn over the rectangle at (x, y) of the size, in GUI units. */
    public void blit(GUIContext context, float x, float y, float width, float height) {
        if (color == null) return;
        var sampler = RenderSystem.getSamplerCache().getClampToEdge(com.mojang.blaze3d.textures.FilterMode.NEAREST);
        // The target's rows run up from its bottom, so its texture coordinates are turned over.
        context.blit(RenderPipelines.GUI_TEXTURED, color, sampler, x, y, x + width, y + height, 0, 1, 1, 0, -1);
    }

    private void closeTarget() {
        for (var view : new GpuTextureView[] {color, depth}) {
            if (view != null) {
                view.close();
                view.texture().close();
            }
        }
        color = depth = null;
    }

    @Override
    public void releaseResource() {
        super.releaseResource();
        closeTarget();
    }
}
