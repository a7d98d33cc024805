/*
 * Runs sdf_rect_edges with --record and checks the y4m file it writes. The file must start with a
 * header for 854x480 at 60 frames per second, progressive, with square pixels and 4:2:0 chroma. It
 * must then hold only whole frames, each starting with "FRAME\n".
 */
package com.lowdragmc.lowdraglib2.uitest.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.StandInStart;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ScenarioRecorderTest {
    @Test
    void aRecordedRunWritesI420FramesOfTheWindowsSize() throws Exception {
        var file = Path.of("run", "uitest", "sdf_rect_edges", "sdf_rect_edges.y4m");
        // Deleted first, so a file left over from an earlier run cannot pass.
        Files.deleteIfExists(file);

        var start = StandInStart.run("client", "--record", "sdf_rect_edges");

        var bytes = Files.readAllBytes(file);
        var header = "YUV4MPEG2 W854 H480 F60:1 Ip A1:1 C420jpeg\n";
        assertEquals(header, new String(bytes, 0, header.length(), StandardCharsets.US_ASCII), String.join("\n", start.lines()));
        var frame = "FRAME\n".getBytes(StandardCharsets.US_ASCII);
        // I420 is a full-size Y plane and two quarter-size chroma planes, w*h*3/2. Here 854*480 =
        // 409920, times 3/2 is 614880, plus the 6-byte marker gives 614886 bytes per frame.
        int frameSize = frame.length + 854 * 480 * 3 / 2;
        int frames = (bytes.length - header.length()) / frameSize;
        assertTrue(frames > 0);
        // A cut-off last frame would leave a remainder and fail this.
        assertEquals(header.length() + frames * frameSize, bytes.length, "whole frames only");
        for (int i = 0; i < frames; i++) {
            int at = header.length() + i * frameSize;
            assertTrue(Arrays.equals(frame, Arrays.copyOfRange(bytes, at, at + frame.length)), "frame " + i);
        }
    }
}
