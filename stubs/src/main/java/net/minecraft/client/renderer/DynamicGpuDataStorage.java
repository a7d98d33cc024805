// Stand-in for the game: GPU storage for per-draw data, written during a frame and ended with it.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

public interface DynamicGpuDataStorage<T> extends AutoCloseable {
    GpuBufferSlice[] writeData(T[] data);

    void endFrame();

    @Override
    void close();
}
