package com.lowdragmc.lowdraglib2.client;

import com.lowdragmc.lowdraglib2.client.shader.LDLibRenderPipelines;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.IGuiRenderStateExt;
import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * Helper singleton that captures the Minecraft game frame into a {@link RenderTarget}
 * so windows can blit it back.
 */
@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "ldlib2", value = Dist.CLIENT)
public final class GameFrameCapture {
    private static final int IDLE_FRAMES = 200;
    private static final Vector4fc OPAQUE_BLACK = new Vector4f(0, 0, 0, 1);

    /** The current snapshot, null until one has been requested and copied. */
    @Nullable private static TextureTarget target;
    /** Superseded snapshots, destroyed at the end of the frame. */
    private static final List<RenderTarget> retired = new ArrayList<>();

    private static int frame;
    /**
     * Starting at half of Integer.MIN_VALUE keeps frame - requestedAt from overflowing. At frame 0
     * the difference is about 1.07 billion, so nothing is wanted yet. With Integer.MIN_VALUE it
     * would wrap negative and pass the <= 1 check.
     */
    private static int requestedAt = Integer.MIN_VALUE / 2;
    private static int copiedAt = Integer.MIN_VALUE / 2;

    private GameFrameCapture() {}

    /**
     * Registers interest in the game frame for the current and next frame. The
     * snapshot is released on its own once nobody asks for a while.
     */
    public static void request() {
        requestedAt = frame;
    }

    /** True when a copy was requested, has not been made yet this frame, and a level is loaded. */
    public static boolean isWanted() {
        // A request made on frame N covers N and N+1. The copiedAt check allows at most one copy
        // per frame, so copyAtEnd does nothing after an earlier copyFrom.
        return copiedAt != frame && frame - requestedAt <= 1 && Minecraft.getInstance().level != null;
    }

    @Nullable
    public static RenderTarget target() {
        return target;
    }

    public static int width() {
        return target == null ? 0 : target.width;
    }

    public static int height() {
        return target == null ? 0 : target.height;
    }

    /**
     * Marks a frame-capture boundary in the game GUI render state when a copy is wanted.
     */
    public static void capture() {
        if (!isWanted()) return;
        gameGuiState().ldlib2$markFrameCaptureBoundary();
    }

    private static IGuiRenderStateExt gameGuiState() {
        var gameRenderState = Minecraft.getInstance().gameRenderer.gameRenderState();
        return (IGuiRenderStateExt) gameRenderState.guiRenderState;
    }

    /**
     * Copies a source color target into the game-frame snapshot, recreating the
     * snapshot when the size changes. The snapshot is cleared to opaque black
     * before the copy.
     */
    public static void copyFrom(RenderTarget source) {
        if (!isWanted()) return;
        var sourceView = source.getColorTextureView();
        if (sourceView == null || source.width <= 0 || source.height <= 0) return;
        // This is set before the target is created and the view is checked. A failed attempt still
        // uses up this frame's copy.
        copiedAt = frame;

        if (target == null || target.width != source.width || target.height != source.height) {
            // The old snapshot is only destroyed at the end of the frame, because a blit issued
            // earlier this frame may still use its view.
            if (target != null) retired.add(target);
            target = new TextureTarget("ldlib2 game frame",
                    source.width,
                    source.height,
                    false,
                    GpuFormat.RGBA8_UNORM);
        }
        var output = target.getColorTextureView();
        if (output == null) return;

        try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "ldlib2 game frame copy", output, Optional.of(OPAQUE_BLACK))) {
            pass.setPipeline(LDLibRenderPipelines.OPAQUE_SCREEN_COPY);
            pass.bindTexture("InSampler", sourceView,
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            pass.draw(3, 1, 0, 0);
        }
    }

    /**
     * Copies the source as a fallback at the end of the game GUI layers. Skipped while
     * a screen is open and the capture stratum is {@link Integer#MAX_VALUE}.
     */
    public static void copyAtEnd(RenderTarget source) {
        var maskedStratum = gameGuiState().ldlib2$getFrameCaptureStratum();
        if (maskedStratum == Integer.MAX_VALUE && Minecraft.getInstance().gui.screen() != null) {
            return;
        }
        copyFrom(source);
    }

    /** Draws the snapshot into a window context and continuously requests the next frame. */
    public static void draw(GUIContext context, float x, float y, float width, float height) {
        // The request comes before the null check, so the first draw causes a snapshot to be made
        // on a later frame.
        request();
        if (target == null) return;
        var view = target.getColorTextureView();
        if (view == null) return;
        context.blit(RenderPipelines.GUI_TEXTURED, view,
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR),
                x, y, x + width, y + height, 0, 1, 1, 0, -1);
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Pre event) {
        capture();
    }

    @SubscribeEvent
    public static void onFrameRendered(RenderFrameEvent.Post event) {
        // The counter advances only here, so every request and copy within one frame sees the same
        // value.
        frame++;
        retired.forEach(RenderTarget::destroyBuffers);
        retired.clear();
        var minecraft = Minecraft.getInstance();
        // The snapshot is freed after more than 200 frames without a request, with no level
        // loaded, or on shutdown.
        if (target != null && (frame - requestedAt > IDLE_FRAMES || minecraft.level == null || !minecraft.isRunning())) {
            target.destroyBuffers();
            target = null;
        }
    }
}
