package com.lowdragmc.lowdraglib2.client.scene;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.client.GameFrameCapture;
import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DynamicGpuData.ChunkSectionInfo;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** The client start registers the render helpers' handlers and its frame loop reaches them. */
class ClientStartEventsTest {
    @Test
    void theClientsFrameScreenFlipAndStoppingEventsReachTheRenderHelpers() throws Exception {
        var minecraft = new Minecraft();
        StandInLauncher.load(Dist.CLIENT);
        List<GpuBufferSlice> written = new ArrayList<>();
        minecraft.setScreen(new Screen() {
            @Override
            public void render() {
                written.add(SceneChunkSections.write(new ChunkSectionInfo[] {new ChunkSectionInfo(0, 0, 0, 1f)})[0]);
                if (written.size() == 2) {
                    minecraft.level = null;
                    minecraft.stop();
                }
            }
        });
        minecraft.level = new ClientLevel();
        GameFrameCapture.request();
        GameFrameCapture.copyFrom(new TextureTarget("main", 8, 6, false, GpuFormat.RGBA8_UNORM));
        var gui = minecraft.gameRenderer.gameRenderState().guiRenderState;

        minecraft.run();

        // The screen event marked where the frame is copied; the frame event freed the snapshot once the level went.
        assertNotEquals(Integer.MAX_VALUE, gui.ldlib2$getFrameCaptureStratum());
        assertNull(GameFrameCapture.target());
        // The flip ended the first frame, so the second frame's section does not follow the first's.
        assertTrue(written.get(1).offset() > written.get(0).offset() + written.get(0).length());
        // Stopping released the storage.
        assertTrue(written.get(1).buffer().isClosed());
    }
}
