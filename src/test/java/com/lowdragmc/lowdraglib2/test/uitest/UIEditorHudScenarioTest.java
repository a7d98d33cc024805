package com.lowdragmc.lowdraglib2.test.uitest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowdragmc.lowdraglib2.StandInStart;

import java.util.List;

import org.junit.jupiter.api.Test;

/** ui_editor_hud compares the sky and the hotbar of the game's frame, which the stand-in renderer never draws. */
class UIEditorHudScenarioTest {
    @Test
    void everyCheckPassesButTheGameFrameOnesThatReadRenderedPixels() throws Exception {
        var start = StandInStart.run("client", "ui_editor_hud");
        var output = String.join("\n", start.lines());
        // The frame was copied for the preview, or the step reading it would not have run; its first check finds the
        // sky and the hotbar alike on the black copy and ends the group before the two that compare them as shown.
        assertEquals(List.of("ui_editor_hud: the HUD toggle / the sky and the hotbar differ in the picture: failed: expected > 40, actual 0"),
                start.lines().stream().filter(line -> line.contains(": failed")).toList(), output);
        assertEquals("25 passed, 1 failed", start.closingLine(), output);
        assertEquals(1, start.exitCode(), output);
    }
}
