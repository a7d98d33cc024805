/*
 * Drives the static GameFrameCapture through fake frames on a stub client, where each
 * RenderFrameEvent.Post handed to onFrameRendered ends one frame. A draw or a request marks a copy
 * as wanted for the current and the next frame, copyFrom then fills or replaces the snapshot
 * target, and idle frames, a missing level or a stopped client free it. The capture state is
 * static and outlives each test, so every test starts from the client built in freshClient.
 */
package com.lowdragmc.lowdraglib2.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.textures.FilterMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GameFrameCaptureTest {
    private Minecraft minecraft;

    /** A client with a level and no snapshot, nothing requested. */
    @BeforeEach
    void freshClient() {
        // One frame without a level, then two with one, clear what an earlier test left: a frame
        // without a level frees the snapshot, and two frames outlast any request.
        minecraft = new Minecraft();
        frames(1);
        minecraft.level = new ClientLevel();
        frames(2);
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameFrameCapture.onFrameRendered(new RenderFrameEvent.Post());
        }
    }

    /**
     * A colour-only target of the given size, handed to copyFrom as the frame to copy.
     */
    private static TextureTarget frameOf(int width, int height) {
        return new TextureTarget("main", width, height, false, GpuFormat.RGBA8_UNORM);
    }

    @Test
    void aPanelDrawingTheSnapshotGetsACopyOnceAFrameAndDrawsItFlipped() {
        var gui = minecraft.gameRenderer.gameRenderState().guiRenderState;
        var context = new GUIContext(gui);
        assertFalse(GameFrameCapture.isWanted());

        // The first draw has nothing to show but asks for a copy.
        GameFrameCapture.draw(context, 10, 20, 40, 30);
        assertTrue(gui.blits().isEmpty());
        assertTrue(GameFrameCapture.isWanted());
        GameFrameCapture.copyFrom(frameOf(8, 6));
        assertEquals(8, GameFrameCapture.width());
        assertEquals(6, GameFrameCapture.height());
        assertFalse(GameFrameCapture.isWanted(), "one copy a frame");

        GameFrameCapture.draw(context, 10, 20, 40, 30);
        var blit = gui.blits().getFirst();
        assertSame(GameFrameCapture.target().getColorTextureView(), blit.texture());
        assertEquals(FilterMode.LINEAR, blit.sampler().filter());
        // The blit spans x from 10 to 10 + 40 = 50, and its v runs from 1 down to 0, which draws
        // the copy flipped vertically.
        assertEquals(50, blit.x1());
        assertEquals(1, blit.v0());
        assertEquals(0, blit.v1());

        // That request still counts in the next frame, not in the one after.
        frames(1);
        assertTrue(GameFrameCapture.isWanted());
        frames(1);
        assertFalse(GameFrameCapture.isWanted());

        GameFrameCapture.request();
        minecraft.level = null;
        assertFalse(GameFrameCapture.isWanted(), "no copy without a level");
    }

    @Test
    void theSnapshotIsFreedAfter200IdleFramesWithoutALevelOrOnShutdown() {
        GameFrameCapture.request();
        GameFrameCapture.copyFrom(frameOf(8, 6));
        var view = GameFrameCapture.target().getColorTextureView();
        // The snapshot survives 200 idle frames and is freed on the 201st, which closes its view
        // and resets the size to zero.
        frames(200);
        assertNotNull(GameFrameCapture.target());
        frames(1);
        assertNull(GameFrameCapture.target());
        assertTrue(view.isClosed());
        assertEquals(0, GameFrameCapture.width());

        GameFrameCapture.request();
        GameFrameCapture.copyFrom(frameOf(8, 6));
        // Without a level, a single frame is enough to free the snapshot.
        minecraft.level = null;
        frames(1);
        assertNull(GameFrameCapture.target());

        minecraft.level = new ClientLevel();
        GameFrameCapture.request();
        GameFrameCapture.copyFrom(frameOf(8, 6));
        minecraft.stop();
        frames(1);
        assertNull(GameFrameCapture.target());
    }

    @Test
    void aResizeReplacesTheSnapshotAndFreesTheOldOneAtTheEndOfTheFrame() {
        GameFrameCapture.request();
        GameFrameCapture.copyFrom(frameOf(8, 6));
        var first = GameFrameCapture.target();
        // The request made at the start still counts in this next frame, so the copy below is
        // taken.
        frames(1);
        GameFrameCapture.copyFrom(frameOf(8, 6));
        assertSame(first, GameFrameCapture.target(), "same size, same snapshot");

        frames(1);
        // Two frames have passed since the first request, so a new one is needed before another
        // copy.
        GameFrameCapture.request();
        var oldView = first.getColorTextureView();
        GameFrameCapture.copyFrom(frameOf(12, 6));
        assertNotSame(first, GameFrameCapture.target());
        assertEquals(12, GameFrameCapture.width());
        // A blit issued earlier this frame may still read the old snapshot.
        assertFalse(oldView.isClosed());
        // Ending the frame closes the old view, while the new snapshot stays open.
        frames(1);
        assertTrue(oldView.isClosed());
        assertFalse(GameFrameCapture.target().getColorTextureView().isClosed());
    }

    /**
     * Renders the queued GUI into the main target's colour and depth views, the path on which the
     * renderer may copy the frame.
     */
    private static void drawGui(Minecraft minecraft) {
        RenderTarget main = minecraft.getMainRenderTarget();
        new GuiRenderer().render(minecraft.gameRenderer.gameRenderState().guiRenderState,
                main.getColorTextureView(), main.getDepthTextureView());
    }

    @Test
    void theGuiRendererCopiesTheMainTargetUnlessAScreenIsOpenWithNoStratumMarked() {
        var gui = minecraft.gameRenderer.gameRenderState().guiRenderState;
        minecraft.setScreen(new Screen() {});
        GameFrameCapture.request();
        new GUIContext(gui).fill(0, 0, 10, 10, -1);
        drawGui(minecraft);
        assertNull(GameFrameCapture.target(), "a screen is open and nobody marked where its GUI starts");

        // Marking the boundary gives the renderer a point at which to copy the main target, here
        // at its full 854 by 480.
        gui.ldlib2$markFrameCaptureBoundary();
        new GUIContext(gui).fill(0, 0, 10, 10, -1);
        drawGui(minecraft);
        assertEquals(854, GameFrameCapture.width());
        assertEquals(480, GameFrameCapture.height());

        frames(1);
        gui.reset();
        minecraft.setScreen(null);
        GameFrameCapture.request();
        var first = GameFrameCapture.target();
        // With no screen open, the copy is taken after the GUI is drawn; the size is unchanged, so
        // the earlier target is reused.
        drawGui(minecraft);
        assertFalse(GameFrameCapture.isWanted(), "copied at the end");
        assertSame(first, GameFrameCapture.target());
    }
}
