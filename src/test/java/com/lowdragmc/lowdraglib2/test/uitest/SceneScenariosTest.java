package com.lowdragmc.lowdraglib2.test.uitest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowdragmc.lowdraglib2.StandInStart;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The scene scenarios run to their first check that reads the scene's pixels, which the stand-in renderer never draws. */
class SceneScenariosTest {
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "scene_chunk_sections | | the scene drew its blocks: failed: false",
            // On the blank frame no pixel is the background's colour, so the drawn check passes without meaning.
            "scene_camera_facing | the camera state's forward is the view direction; something is drawn at the snowball"
                    + " | the lighting setting reached the renderer: failed: expected > 0.05 of the pixels, actual 0.0",
            "scene_translucent_order | | the centre changes once the chest is in: failed: expected > 0.25 of the pixels changed, actual 0.0"})
    void theChecksBeforeTheFirstPixelCheckPassAndItFails(String scenario, String passed, String failure) throws Exception {
        var start = StandInStart.run("client", scenario);
        var output = String.join("\n", start.lines());
        var passes = passed == null ? List.<String>of() : List.of(passed.split("; "));
        assertEquals(passes, start.lines().stream().filter(line -> line.contains(": passed"))
                .map(line -> line.substring(scenario.length() + 2, line.indexOf(": passed"))).toList(), output);
        assertEquals(List.of(scenario + ": " + failure),
                start.lines().stream().filter(line -> line.contains(": failed")).toList(), output);
        assertEquals(passes.size() + " passed, 1 failed", start.closingLine(), output);
        assertEquals(1, start.exitCode(), output);
    }
}
