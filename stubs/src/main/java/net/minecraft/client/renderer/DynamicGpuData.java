// Stand-in for the game: per-draw data that the renderer writes to GPU storage each frame.
package net.minecraft.client.renderer;

public final class DynamicGpuData {
    /** Bytes of one chunk section's uniform block: three ints and a float. */
    public static final int CHUNK_SECTION_UBO_SIZE = 16;

    private DynamicGpuData() {}

    public record ChunkSectionInfo(int x, int y, int z, float visibility) {
    }
}
