package com.lowdragmc.lowdraglib2.editor.keymap;

/**
 * What an editor does on a key, as a {@link Keymap} binds it.
 */
public enum EditorActions {
    /** Closes the editor and its window. */
    CLOSE_EDITOR
}
