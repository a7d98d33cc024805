package com.lowdragmc.lowdraglib2.editor.settings;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.Selector;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleEngine;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleRule;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;
import net.minecraft.resources.Identifier;

/**
 * How an editor looks: its theme; a font of the user's that every text takes over the theme's (a text
 * whose font is set from code keeps its own); and whether it opens in an OS window of its own.
 */
@Getter
@Setter
public class AppearanceSettings {
    private Identifier stylesheet = StylesheetManager.MODERN_MERGED;
    private boolean customFont;
    private Identifier font = LDLibFonts.DEFAULT;
    private boolean preferOsWindow;

    /** The editor's appearance settings, as its settings hold them now. */
    public static Optional<AppearanceSettings> of(Editor editor) {
        return Optional.of(editor.getEditorSettings().getAppearance());
    }

    AppearanceSettings copy() {
        var copy = new AppearanceSettings();
        copy.stylesheet = stylesheet;
        copy.customFont = customFont;
        copy.font = font;
        copy.preferOsWindow = preferOsWindow;
        return copy;
    }

    /**
     * Puts these settings' sheets on the engine in place of those applied before, which may have come
     * from another instance: the theme, then the font as a user sheet for every element, only when the
     * custom font is on and some pack provides it. Returns the sheets it put on.
     */
    List<Stylesheet> apply(StyleEngine engine, List<Stylesheet> applied) {
        applied.forEach(engine::removeStylesheet);
        var sheets = new ArrayList<Stylesheet>();
        sheets.add(StylesheetManager.INSTANCE.getStylesheet(stylesheet));
        if (customFont && LDLibFonts.exists(font)) {
            sheets.add(new Stylesheet(List.of(new StyleRule(Selector.parse("*"), Map.of(PropertyRegistry.FONT, font))), StyleOrigin.USER));
        }
        sheets.forEach(engine::addStylesheet);
        return sheets;
    }
}
