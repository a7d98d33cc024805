// Stand-in for the game: per-draw data storage in one mapped GPU buffer. Each frame writes its own region, so the
// frames still in flight keep theirs; it grows, and says so in the log, when one frame writes more than it holds.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicGpuDataStorageMapped<T> implements DynamicGpuDataStorage<T> {
    private static final Logger LOGGER = LogManager.getLogger();
    /** Frames whose data may still be read by the GPU, each with its own region of the buffer. */
    private static final int FRAMES_IN_FLIGHT = 3;

    private final String label;
    /** Bytes from one element to the next: the element size rounded up to the alignment. */
    private final int stride;
    private int capacity;
    private GpuBuffer buffer;
    private final List<GpuBuffer> retired = new ArrayList<>();
    private int frame;
    private int written;

    public DynamicGpuDataStorageMapped(String label, int elementSize, int alignment, int initialCapacity) {
        this.label = label;
        this.stride = (elementSize + alignment - 1) / alignment * alignment;
        this.capacity = initialCapacity;
        this.buffer = new GpuBuffer();
    }

    @Override
    public GpuBufferSlice[] writeData(T[] data) {
        if (buffer.isClosed()) {
            throw new IllegalStateException(label + " is closed");
        }
        if (written + data.length > capacity) {
            int grown = Math.max(capacity * 2, written + data.length);
            LOGGER.info("Resizing {} from {} to {} elements", label, capacity, grown);
            // Slices handed out earlier this frame still point into the old buffer.
            retired.add(buffer);
            capacity = grown;
            buffer = new GpuBuffer();
        }
        var slices = new GpuBufferSlice[data.length];
        long region = (long) (frame % FRAMES_IN_FLIGHT) * capacity * stride;
        for (int i = 0; i < data.length; i++) {
            slices[i] = buffer.slice(region + (long) (written + i) * stride, stride);
        }
        written += data.length;
        return slices;
    }

    @Override
    public void endFrame() {
        retired.forEach(GpuBuffer::close);
        retired.clear();
        frame++;
        written = 0;
    }

    @Override
    public void close() {
        endFrame();
        buffer.close();
    }
}
