package com.lowdragmc.lowdraglib2.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL30;

/**
 * Copies the rendered game frame into a texture on request, so it can be drawn inside GUIs.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "ldlib2", value = Dist.CLIENT)
public final class GameFrameCapture {

    private static final int IDLE_FRAMES = 200;

    @Nullable
    private static TextureTarget target;

    private static int frame;
    /**
     * Half of MIN_VALUE makes frame - requestedAt large but free of overflow, so nothing is wanted
     * until the first request().
     */
    private static int requestedAt = Integer.MIN_VALUE / 2;
    private static int copiedAt = Integer.MIN_VALUE / 2;

    private GameFrameCapture() {
    }

    public static void request() {
        requestedAt = frame;
    }

    public static boolean isWanted() {
        // A request counts for its own frame and the next one, since draw() usually runs after
        // this frame's capture point. copiedAt limits the copy to once per frame.
        return copiedAt != frame
                && frame - requestedAt <= 1
                && Minecraft.getInstance().level != null;
    }

    public static int texture() {
        return target == null ? -1 : target.getColorTextureId();
    }

    public static int width() {
        return target == null ? 0 : target.width;
    }

    public static int height() {
        return target == null ? 0 : target.height;
    }

    public static void capture() {
        if (!isWanted()) {
            return;
        }

        var main = Minecraft.getInstance().getMainRenderTarget();
        if (main.width <= 0 || main.height <= 0) {
            return;
        }

        copiedAt = frame;
        try (var ignored = RenderTargetScope.capture()) {
            if (target == null || target.width != main.width || target.height != main.height) {
                if (target == null) {
                    target = new TextureTarget(main.width, main.height, false, Minecraft.ON_OSX);
                } else {
                    target.resize(main.width, main.height, Minecraft.ON_OSX);
                }
                target.setFilterMode(GL30.GL_LINEAR);
            }

            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.frameBufferId);
            GlStateManager._glBlitFrameBuffer(
                    0, 0, main.width, main.height,
                    0, 0, target.width, target.height,
                    GL30.GL_COLOR_BUFFER_BIT, GL30.GL_NEAREST);

            // Force the copied alpha channel to fully opaque.
            target.bindWrite(false);
            // Only alpha is writable, so the clear sets alpha to 1 and leaves the copied RGB
            // alone.
            RenderSystem.colorMask(false, false, false, true);
            RenderSystem.clearColor(0.0F, 0.0F, 0.0F, 1.0F);
            RenderSystem.clear(GL30.GL_COLOR_BUFFER_BIT, Minecraft.ON_OSX);
            RenderSystem.colorMask(true, true, true, true);
        }
    }

    public static void draw(GuiGraphics graphics, float x, float y, float width, float height) {
        // Draws the previous copy. Until the first copy exists, the texture is -1 and nothing is
        // drawn.
        request();

        int texture = texture();
        if (texture < 0) {
            return;
        }

        // Flush batched GUI draws so they stay under this direct draw.
        graphics.flush();

        var matrix = graphics.pose().last().pose();
        var buffer = com.mojang.blaze3d.vertex.Tesselator.getInstance().begin(
                com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX);
        com.mojang.blaze3d.systems.RenderSystem.setShader(GameRenderer::getPositionTexShader);
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, texture);

        // V is flipped because the GL texture origin is bottom-left while GUI y grows downward.
        buffer.addVertex(matrix, x + width, y + height, 0.0F).setUv(1.0F, 0.0F);
        buffer.addVertex(matrix, x + width, y, 0.0F).setUv(1.0F, 1.0F);
        buffer.addVertex(matrix, x, y, 0.0F).setUv(0.0F, 1.0F);
        buffer.addVertex(matrix, x, y + height, 0.0F).setUv(0.0F, 0.0F);

        com.mojang.blaze3d.vertex.BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Pre event) {
        if (!isWanted()) {
            return;
        }

        // Flush pending GUI draws into the main target before snapshotting it.
        event.getGuiGraphics().flush();
        capture();
    }

    @SubscribeEvent
    public static void onFrameRendered(RenderFrameEvent.Post event) {
        // With a screen open, the copy is made in onScreenRender before the screen draws, so the
        // screen is not in the snapshot.
        if (Minecraft.getInstance().screen == null) {
            capture();
        }
        // Incremented after capturing, so a request made during this frame is still within one
        // frame at the next capture.
        frame++;

        // The texture is freed after 200 frames without a request, or when no level is loaded.
        if (target != null && (frame - requestedAt > IDLE_FRAMES || Minecraft.getInstance().level == null)) {
            try (var ignored = RenderTargetScope.capture()) {
                target.destroyBuffers();
            }
            target = null;
        }
    }
}
