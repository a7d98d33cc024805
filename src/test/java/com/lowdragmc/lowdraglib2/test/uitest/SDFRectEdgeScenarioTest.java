package com.lowdragmc.lowdraglib2.test.uitest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowdragmc.lowdraglib2.StandInStart;

import java.util.List;

import org.junit.jupiter.api.Test;

/** sdf_rect_edges reads rendered pixels, which the stand-in renderer never draws. */
class SDFRectEdgeScenarioTest {
    @Test
    void theRectsLayOutAndOnlyThePixelCheckFailsOnAnUndrawnFrame() throws Exception {
        var start = StandInStart.run("client", "sdf_rect_edges");
        var output = String.join("\n", start.lines());
        // The wait for the layout passed, or the step reading the frame would not have run; its first check fails
        // on the black frame and ends the main line.
        assertEquals(List.of("sdf_rect_edges: the plain rect is filled: failed: expected > 230, actual 0"),
                start.lines().stream().filter(line -> line.contains(": failed")).toList(), output);
        assertEquals("0 passed, 1 failed", start.closingLine(), output);
        assertEquals(1, start.exitCode(), output);
    }
}
