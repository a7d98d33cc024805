/*
 * Checks Keymap chord matching: a binding matches its key with either the left or the right key of
 * its modifier and ignores Num Lock, an extra modifier stops the match, and an unbound chord
 * matches nothing.
 */
package com.lowdragmc.lowdraglib2.editor.keymap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class KeymapTest {
    private static final int KEY_W = 26;
    private static final int LEFT_CTRL = 0x0040;
    private static final int RIGHT_CTRL = 0x0080;
    private static final int LEFT_SHIFT = 0x0001;
    private static final int NUM_LOCK = 0x1000;

    @Test
    void aChordMatchesEitherKeyOfItsModifierButNoOtherModifierAndUnboundMatchesNothing() {
        var keymap = new Keymap();
        // CLOSE_EDITOR gets an unbound slot and Ctrl+W; only the second can match.
        keymap.setBindings(EditorActions.CLOSE_EDITOR, Keymap.Bindings.of(KeyChord.UNBOUND, new KeyChord(KEY_W, LEFT_CTRL)));

        assertEquals(EditorActions.CLOSE_EDITOR, keymap.actionFor(KEY_W, LEFT_CTRL));
        assertEquals(EditorActions.CLOSE_EDITOR, keymap.actionFor(KEY_W, RIGHT_CTRL | NUM_LOCK));
        assertNull(keymap.actionFor(KEY_W, 0));
        assertNull(keymap.actionFor(KEY_W, LEFT_CTRL | LEFT_SHIFT));
        assertNull(keymap.actionFor(KeyChord.UNBOUND.key(), 0), "an unbound slot is no key");
    }
}
