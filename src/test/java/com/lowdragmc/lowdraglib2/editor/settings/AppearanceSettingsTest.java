/*
 * Checks that applying editor appearance settings replaces the global stylesheets put on the style
 * engine rather than adding to them. It also checks that restoring saved settings and applying
 * them again swaps the theme, and that a font with no resource behind it adds no sheet. The test
 * saves settings, changes the theme and font, applies twice, then restores and applies with a
 * missing font.
 */
package com.lowdragmc.lowdraglib2.editor.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppearanceSettingsTest {
    @BeforeAll
    static void client() {
        // A client instance is constructed once before any test runs; the editor and settings code
        // in this class run with it in place.
        new Minecraft();
    }

    @Test
    void applyingAfterARestoreReplacesWhatTheEarlierInstanceAppliedAndAMissingFontAddsNoSheet() {
        var editor = new Editor();
        var engine = new ModularUI(UI.of(editor), null).getStyleEngine();
        var settings = editor.getEditorSettings();
        // Snapshots the current settings so that restoreSettings further down can return to them.
        settings.saveSettings();
        settings.getAppearance().setStylesheet(StylesheetManager.CARBON_MERGED);
        settings.getAppearance().setCustomFont(true);
        settings.getAppearance().setFont(Identifier.withDefaultNamespace("uniform"));
        // Applying twice in a row checks that a second apply removes what the first one added
        // instead of stacking it.
        settings.applyCurrentSettings();
        settings.applyCurrentSettings();
        // Exactly one theme sheet and one font sheet are expected: the theme first, and the font
        // sheet last with USER origin.
        assertEquals(2, engine.globalSheets.size(), "applied twice, the theme and the font sheet are on once");
        assertEquals(StylesheetManager.INSTANCE.getStylesheet(StylesheetManager.CARBON_MERGED), engine.globalSheets.getFirst());
        assertEquals(StyleOrigin.USER, engine.globalSheets.getLast().getOrigin());

        // The snapshot brings back the theme saved earlier, which the final assertion expects to
        // be MODERN_MERGED.
        settings.restoreSettings();
        settings.getAppearance().setCustomFont(true);
        // The test expects no sheet to be added for this id.
        settings.getAppearance().setFont(LDLib2.id("no_such_font"));
        settings.applyCurrentSettings();
        // The list holds only the theme, so the carbon sheet and the old font sheet were both
        // taken off.
        assertEquals(List.of(StylesheetManager.INSTANCE.getStylesheet(StylesheetManager.MODERN_MERGED)), engine.globalSheets,
                "the restored theme in place of carbon, and no sheet for a font no pack provides");
    }
}
