package com.lowdragmc.lowdraglib2.uitest.record;

import com.lowdragmc.lowdraglib2.uitest.capture.FrameCapture;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Records a scenario as a y4m video of I420 frames: each frame of a target is converted on the GPU by
 * {@link YuvConverter}, read back and appended.
 */
public final class ScenarioRecorder implements AutoCloseable {
    /** The frame rate written in the header: one video frame a client frame, at the 60 a second the client aims for. */
    private static final int FPS = 60;

    private final YuvConverter converter;
    private final OutputStream out;

    /** Starts the file with a header for frames of this size, which must be even. */
    public ScenarioRecorder(Path file, int width, int height) throws IOException {
        converter = new YuvConverter(width, height);
        Files.createDirectories(file.getParent());
        out = new BufferedOutputStream(Files.newOutputStream(file));
        out.write(("YUV4MPEG2 W" + width + " H" + height + " F" + FPS + ":1 Ip A1:1 C420jpeg\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** Appends the target's picture as one frame. */
    public void frame(RenderTarget target) {
        converter.convert(Objects.requireNonNull(target.getColorTextureView(), "the target has no colour texture"),
                0, 0, converter.width, converter.height);
        FrameCapture.readBack(converter.texture(), converter.readbackBytes, data -> {
            // The read back rows hold the planes one after another; the padding after them is left out.
            var frame = new byte[converter.frameBytes];
            data.get(frame);
            try {
                out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @Override
    public void close() throws IOException {
        converter.close();
        out.close();
    }
}
