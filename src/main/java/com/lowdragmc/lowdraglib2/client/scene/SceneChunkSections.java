package com.lowdragmc.lowdraglib2.client.scene;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.renderer.DynamicGpuData;
import net.minecraft.client.renderer.DynamicGpuDataStorage;
import net.minecraft.client.renderer.DynamicGpuDataStorageMapped;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.FlipFrameEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side owner of a shared, lazily created chunk-section UBO storage.
 * <p>
 * The storage is ended once per frame by {@link #onFlipFrame} when it was written to, and closed when the
 * client stops.
 */
@EventBusSubscriber(modid = "ldlib2", value = Dist.CLIENT)
public final class SceneChunkSections {
    private static final int INITIAL_CAPACITY = 64;

    private static @Nullable DynamicGpuDataStorageMapped<DynamicGpuData.ChunkSectionInfo> storage;
    /** Set whenever {@link #write} is called this frame; {@link #onFlipFrame} only ends the frame when it is set. */
    private static boolean writtenThisFrame;

    private SceneChunkSections() {
    }

    /**
     * Writes {@code sections} into the UBO storage (lazily creating it) and returns the backing
     * buffer slices.
     */
    static GpuBufferSlice[] write(DynamicGpuData.ChunkSectionInfo[] sections) {
        if (storage == null) {
            // Created on first write only, so a client that never draws a scene allocates no
            // storage.
            storage = new DynamicGpuDataStorageMapped<>("LDLib2 Scene Chunk Sections UBO",
                    DynamicGpuData.CHUNK_SECTION_UBO_SIZE, 128, INITIAL_CAPACITY);
        }
        writtenThisFrame = true;
        return storage.writeData(sections);
    }

    @SubscribeEvent
    public static void onFlipFrame(FlipFrameEvent event) {
        // Frames without a write skip endFrame entirely. The flag is cleared first, so it is
        // already reset even if endFrame throws.
        if (storage != null && writtenThisFrame) {
            writtenThisFrame = false;
            storage.endFrame();
        }
    }

    @SubscribeEvent
    public static void onClientStopping(ClientStoppingEvent event) {
        if (storage != null) {
            storage.close();
            // Nulling lets a later write build fresh storage instead of reusing the closed one.
            storage = null;
        }
        // Reset even when no storage existed, so no stale flag survives into a later session.
        writtenThisFrame = false;
    }
}
