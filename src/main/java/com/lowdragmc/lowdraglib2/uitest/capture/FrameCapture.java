package com.lowdragmc.lowdraglib2.uitest.capture;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import org.jetbrains.annotations.Nullable;

/**
 * Reads pictures back from the GPU for a scenario's pixel checks, screenshots and recordings.
 */
public final class FrameCapture {
    private FrameCapture() {}

    /** The main target's picture, as the window shows it; the caller closes it. */
    public static NativeImage grab() {
        return grab(Minecraft.getInstance().getMainRenderTarget());
    }

    /** The target's colour picture as ARGB pixels, top row first; the caller closes it. */
    public static NativeImage grab(RenderTarget target) {
        int width = target.width;
        int height = target.height;
        var image = new NativeImage(width, height, false);
        var texture = Objects.requireNonNull(target.getColorTextureView(), "the target has no colour texture").texture();
        readBack(texture, width * height * 4, data -> {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rows come bottom first; a texel is its R, G, B and A bytes.
                    int i = ((height - 1 - y) * width + x) * 4;
                    image.setPixel(x, y, (data.get(i + 3) & 0xFF) << 24 | (data.get(i) & 0xFF) << 16
                            | (data.get(i + 1) & 0xFF) << 8 | data.get(i + 2) & 0xFF);
                }
            }
        });
        return image;
    }

    /** Copies the texture into a buffer the CPU can read, and hands its bytes to the reader while it is mapped. */
    public static void readBack(GpuTexture texture, int bytes, Consumer<ByteBuffer> reader) {
        var device = RenderSystem.getDevice();
        try (var buffer = device.createBuffer(() -> "ldlib2 uitest readback", GpuBuffer.USAGE_COPY_DST | GpuBuffer.USAGE_MAP_READ, bytes)) {
            var encoder = device.createCommandEncoder();
            encoder.copyTextureToBuffer(texture, buffer, 0, () -> {}, 0);
            try (var mapped = encoder.mapBuffer(buffer, true, false)) {
                reader.accept(mapped.data());
            }
        }
    }

    /** Closes the image if there is one, so that a failure on the way out does not hide the one before it. */
    public static void closeQuietly(@Nullable NativeImage image) {
        if (image == null) return;
        try {
            image.close();
        } catch (RuntimeException ignored) {
            // The image is dropped either way.
        }
    }
}
