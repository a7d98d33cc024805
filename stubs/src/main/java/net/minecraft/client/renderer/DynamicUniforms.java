// Stand-in for the game: the uniforms the game writes for its own draws each frame; here its chunk sections, which
// it writes as instances in its own storage.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DynamicUniforms {
    private static final int INSTANCED_CAPACITY = 64;

    @Nullable
    private DynamicGpuDataStorage<DynamicGpuData.ChunkSectionInfo> chunkSections;

    public GpuBufferSlice[] writeChunkSectionsInstanced(List<DynamicGpuData.ChunkSectionInfo> sections) {
        if (chunkSections == null) {
            chunkSections = new DynamicGpuDataStorageMapped<>("Chunk Sections Instanced",
                    DynamicGpuData.CHUNK_SECTION_UBO_SIZE, DynamicGpuData.CHUNK_SECTION_UBO_SIZE, INSTANCED_CAPACITY);
        }
        return chunkSections.writeData(sections.toArray(DynamicGpuData.ChunkSectionInfo[]::new));
    }
}
