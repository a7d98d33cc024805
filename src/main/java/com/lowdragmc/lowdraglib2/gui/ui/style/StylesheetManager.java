package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.LDLib2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The themes: stylesheets named by id and read from the mod's resources at {@code assets/<ns>/<path>},
 * each once, so that one id always gives the same sheet.
 */
public final class StylesheetManager {
    public static final StylesheetManager INSTANCE = new StylesheetManager();
    public static final Identifier MODERN = LDLib2.id("lss/modern.lss");
    public static final Identifier GDP = LDLib2.id("lss/gdp.lss");
    public static final Identifier MODERN_MERGED = LDLib2.id("lss/modern_merged.lss");
    public static final Identifier CARBON_MERGED = LDLib2.id("lss/carbon_merged.lss");

    private final Map<Identifier, Stylesheet> stylesheets = new HashMap<>();

    private StylesheetManager() {}

    /** The sheet with the id; fails when no resource has it. */
    public Stylesheet getStylesheet(Identifier id) {
        return stylesheets.computeIfAbsent(id, StylesheetManager::read);
    }

    /** The sheet with the id, or an empty one when no resource has it or it cannot be read. */
    public Stylesheet getStylesheetSafe(Identifier id) {
        try {
            return getStylesheet(id);
        } catch (RuntimeException e) {
            return new Stylesheet(List.of(), StyleOrigin.STYLESHEET);
        }
    }

    private static Stylesheet read(Identifier id) {
        var path = "assets/" + id.namespace() + "/" + id.path();
        try (var in = StylesheetManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("No stylesheet " + id + " at " + path);
            return Stylesheet.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
