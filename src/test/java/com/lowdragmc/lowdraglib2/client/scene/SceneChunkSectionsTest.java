/*
 * Checks how SceneChunkSections hands out chunk-section slots: the writes of one frame follow each
 * other in one region, onFlipFrame moves on to the next region only after a frame that wrote
 * something, and onClientStopping closes the storage so that a later write builds a new one.
 */
package com.lowdragmc.lowdraglib2.client.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.renderer.DynamicGpuData.ChunkSectionInfo;
import net.neoforged.neoforge.client.event.FlipFrameEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;

import org.junit.jupiter.api.Test;

class SceneChunkSectionsTest {
    private static final ChunkSectionInfo SECTION = new ChunkSectionInfo(0, 0, 0, 1f);

    /**
     * Writes count copies of one section and returns their slices in order.
     */
    private static GpuBufferSlice[] write(int count) {
        var sections = new ChunkSectionInfo[count];
        java.util.Arrays.fill(sections, SECTION);
        return SceneChunkSections.write(sections);
    }

    @Test
    void aFrameIsEndedOnlyAfterAWriteAndAStopReleasesTheStorage() {
        // Stopping first drops any storage left by an earlier test, so the offsets come from a
        // fresh storage.
        SceneChunkSections.onClientStopping(new ClientStoppingEvent(null));
        var first = write(2);
        assertTrue(write(1)[0].offset() > first[1].offset(), "writes of one frame follow each other");

        // The storage gives each frame its own region: frames ended show as regions moved on.
        SceneChunkSections.onFlipFrame(new FlipFrameEvent());
        var second = write(1);
        // The distance between the first writes of two consecutive frames is the size of one
        // frame's region.
        long region = second[0].offset() - first[0].offset();
        assertTrue(region > 0);
        // The first flip ends the frame written above; the second follows a frame with no write
        // and does nothing, so the next write lands two regions past the start, not three.
        SceneChunkSections.onFlipFrame(new FlipFrameEvent());
        SceneChunkSections.onFlipFrame(new FlipFrameEvent());
        assertEquals(first[0].offset() + 2 * region, write(1)[0].offset(), "a frame without a write is not ended");

        SceneChunkSections.onClientStopping(new ClientStoppingEvent(null));
        assertTrue(second[0].buffer().isClosed());
        assertFalse(write(1)[0].buffer().isClosed(), "a later write makes a new storage");
        // Closes the storage made by the last write so that it does not carry over into later
        // tests.
        SceneChunkSections.onClientStopping(new ClientStoppingEvent(null));
    }
}
