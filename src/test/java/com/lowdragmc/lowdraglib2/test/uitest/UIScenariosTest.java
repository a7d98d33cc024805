/*
 * Runs each listed client scenario through StandInStart and requires every check in it to pass
 * with exit code 0. The joined output lines are the message of each assertion, so a failure prints
 * the whole run.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.StandInStart;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class UIScenariosTest {
    @ParameterizedTest
    @ValueSource(strings = {"text_field_scroll", "ngt_variable_description", "ngt_global_clipboard", "menu_close_focus",
            "ngt_port_recommendation", "ngt_selector_dialog_scale", "ngt_description_controls", "editor_close_gui_scale",
            "editor_custom_font", "resource_view_groups", "editor_dock_menu_host", "resource_multiselect_and_rename"})
    void everyCheckOfTheScenarioPassesOnTheClient(String scenario) throws Exception {
        var start = StandInStart.run("client", scenario);
        var output = String.join("\n", start.lines());
        // The pattern rules out "0 passed", so a scenario that runs no checks fails here. For
        // example "12 passed, 0 failed" matches.
        assertTrue(start.closingLine().matches("[1-9]\\d* passed, 0 failed"), output);
        assertTrue(start.lines().stream().noneMatch(line -> line.contains(": failed")), output);
        assertEquals(0, start.exitCode(), output);
    }
}
