/*
 * Tests GridSelection.pick against a fixed list of five keys. The three arguments are the key, a
 * Ctrl flag and a Shift flag. Shift selects the range from the anchor, Ctrl toggles a key and
 * moves the anchor to it, and Ctrl with Shift adds the range to the selection. The asserts also
 * show which key becomes primary.
 */
package com.lowdragmc.lowdraglib2.editor.ui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GridSelectionTest {
    @Test
    void shiftTakesTheRangeFromTheAnchorEitherWayCtrlTogglesAndAnchorsAndBothAddTheRange() {
        var selection = new GridSelection<>(() -> List.of("a", "b", "c", "d", "e"));
        // With a plain pick, b is selected alone and becomes the anchor.
        selection.pick("b", false, false);
        // Shift picks from anchor b to d and replaces the selection with b, c, d. The picked key d
        // becomes primary.
        selection.pick("d", false, true);
        assertEquals(Set.of("b", "c", "d"), selection.getSelected());
        assertEquals("d", selection.getPrimary());

        // The anchor stays b, so Shift on a selects the range backwards, a to b, and drops c and
        // d.
        selection.pick("a", false, true);
        assertEquals(Set.of("a", "b"), selection.getSelected());
        assertEquals("a", selection.getPrimary());

        // Ctrl adds e and makes it the anchor. Ctrl with Shift on d then adds the range e to d,
        // which is d and e, without clearing a and b.
        selection.pick("e", true, false);
        selection.pick("d", true, true);
        assertEquals(Set.of("a", "b", "d", "e"), selection.getSelected());

        // Ctrl on an already selected d removes it. The primary falls back to e, but d becomes the
        // anchor.
        selection.pick("d", true, false);
        assertEquals(Set.of("a", "b", "e"), selection.getSelected());
        assertEquals("e", selection.getPrimary());
        // Shift from anchor d back to b replaces the selection with b, c, d.
        selection.pick("b", false, true);
        assertEquals(Set.of("b", "c", "d"), selection.getSelected());
    }
}
