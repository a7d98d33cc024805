package com.lowdragmc.lowdraglib2.client;

import com.lowdragmc.lowdraglib2.client.shader.LDLibRenderPipelines;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.IGuiRenderStateExt;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Copies the rendered game frame into a shared target so GUI panels can draw it.
 * <p>
 * A single target is kept and multiple panels sample from it via {@link #draw}.
 * After {@link #SETTLE_FRAMES} frames with no panel requesting capture, or when
 * no level is loaded, the target is destroyed; panels keep the capture alive by
 * requesting it every frame they render.
 */
@EventBusSubscriber(modid = "ldlib2", value = Dist.CLIENT)
public final class GameFrameCapture {
    /**
     * Frames without any request() after which the target is destroyed: it goes once frame -
     * requestedAt exceeds 200.
     */
    private static final int SETTLE_FRAMES = 200;

    @Nullable
    private static TextureTarget target;
    /** Targets replaced by a resize whose GPU buffers must outlive the frame in
     * flight; destroyed in {@link #onFrameRendered}. */
    private static final List<RenderTarget> retired = new ArrayList<>();

    private static int frame;
    /**
     * Half of MIN_VALUE keeps frame - requestedAt from overflowing: at frame 0 it is about 1.07e9,
     * so nothing is wanted yet. With MIN_VALUE it would wrap negative and pass the "<= 1" test.
     */
    private static int requestedAt = Integer.MIN_VALUE / 2;
    private static int copiedAt = Integer.MIN_VALUE / 2;

    private GameFrameCapture() {
    }

    /** Request a fresh capture; panels call this every frame they render, which
     * keeps the target alive. */
    public static void request() {
        requestedAt = frame;
    }

    /** Whether the current game frame should be copied: requested in this or the
     * previous frame, not yet copied this frame, and a level is loaded. */
    public static boolean isWanted() {
        // A request from the previous frame still counts, so panels that call request() while
        // drawing are copied next frame. copiedAt stops the boundary path and copyAtEnd from both
        // copying one frame.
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

    /** Mark the frame capture boundary in the game GUI render state when a
     * capture is wanted. */
    public static void capture() {
        if (!isWanted()) {
            return;
        }
        gameGuiState().ldlib2$markFrameCaptureBoundary();
    }

    private static IGuiRenderStateExt gameGuiState() {
        return (IGuiRenderStateExt) Minecraft.getInstance().gameRenderer.getGameRenderState().guiRenderState;
    }

    /** Blit the given render target into the capture target, recreating it when
     * the size changed. Uses a full-screen copy with nearest filtering. */
    public static void copyFrom(RenderTarget source) {
        if (!isWanted()) {
            return;
        }
        var sourceView = source.getColorTextureView();
        if (sourceView == null || source.width <= 0 || source.height <= 0) {
            return;
        }
        // Mark this frame recorded before (re)allocating the target
        copiedAt = frame;
        if (target == null || target.width != source.width || target.height != source.height) {
            // Defer disposal: the previous target's color texture may still be
            // referenced by commands recorded earlier this frame
            if (target != null) {
                retired.add(target);
            }
            target = new TextureTarget("ldlib2 game frame", source.width, source.height, false);
        }
        var output = target.getColorTextureView();
        // copiedAt is already set, so a target with no view is not retried until the next frame.
        if (output == null) {
            return;
        }
        // Clear to opaque black, then copy the source with a full-screen draw.
        try (var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "ldlib2 game frame copy", output, OptionalInt.of(0xFF000000))) {
            pass.setPipeline(LDLibRenderPipelines.OPAQUE_SCREEN_COPY);
            RenderSystem.bindDefaultUniforms(pass);
            pass.bindTexture("InSampler", sourceView, RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            // Three vertices with no vertex buffer bound; the shader of OPAQUE_SCREEN_COPY has to
            // produce the covering geometry.
            pass.draw(0, 3);
        }
    }

    /** Copy at the end of the frame, unless a screen is open and no capture
     * boundary was marked in the GUI render state. */
    public static void copyAtEnd(RenderTarget source) {
        // A stratum of MAX_VALUE is taken to mean no capture boundary was marked this frame.
        if (gameGuiState().ldlib2$getFrameCaptureStratum() == Integer.MAX_VALUE
                && Minecraft.getInstance().screen != null) {
            return;
        }
        copyFrom(source);
    }

    /** Draw the captured frame into the given GUI rectangle, requesting
     * continued capture. Nothing is drawn before the first capture lands. */
    public static void draw(GUIContext context, float x, float y, float width, float height) {
        // Requested before the null checks so the very first draw starts capturing; the image
        // appears a frame later.
        request();
        if (target == null) {
            return;
        }
        var view = target.getColorTextureView();
        if (view == null) {
            return;
        }
        // V runs from 1 to 0, flipping the texture vertically. Linear filtering because the panel
        // rectangle rarely matches the frame size.
        context.blit(RenderPipelines.GUI_TEXTURED, view,
                RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR),
                x, y, x + width, y + height,
                0, 1, 1, 0, 0xFFFFFFFF);
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Pre event) {
        capture();
    }

    /** Destroy retired targets and expire the target once no panel has
     * requested it for a while or no level is loaded. */
    @SubscribeEvent
    public static void onFrameRendered(RenderFrameEvent.Post event) {
        // Incremented first, so requests made during the finished frame count as the previous
        // frame's.
        frame++;
        // Safe to free only now that the frame that may still have used them has been rendered.
        retired.forEach(RenderTarget::destroyBuffers);
        retired.clear();
        if (target != null && (frame - requestedAt > SETTLE_FRAMES || Minecraft.getInstance().level == null)) {
            target.destroyBuffers();
            target = null;
        }
    }
}
