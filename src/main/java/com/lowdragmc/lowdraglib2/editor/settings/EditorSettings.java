package com.lowdragmc.lowdraglib2.editor.settings;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import java.util.List;

import lombok.Getter;

/**
 * An editor's settings: the ones in use, a saved copy to go back to, and the sheets they put on the
 * editor's UI when last applied.
 */
public class EditorSettings {
    private final Editor editor;
    @Getter
    private AppearanceSettings appearance = new AppearanceSettings();
    private AppearanceSettings saved = appearance.copy();
    private List<Stylesheet> applied = List.of();

    public EditorSettings(Editor editor) {
        this.editor = editor;
    }

    /** Puts the settings on the editor's UI, replacing what was applied before; nothing while it is in none. */
    public void applyCurrentSettings() {
        var modularUI = editor.getModularUI();
        if (modularUI != null) {
            applied = appearance.apply(modularUI.getStyleEngine(), applied);
        }
    }

    /** Keeps a copy of the settings in use, which {@link #restoreSettings} goes back to. */
    public void saveSettings() {
        saved = appearance.copy();
    }

    /** Replaces the settings in use with a new copy of the saved ones; they show once applied. */
    public void restoreSettings() {
        appearance = saved.copy();
    }
}
