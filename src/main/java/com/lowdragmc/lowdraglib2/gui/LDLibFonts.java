package com.lowdragmc.lowdraglib2.gui;

import com.lowdragmc.lowdraglib2.LDLib2;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * The fonts the UI names: the game's default, the mod's own, and whether a font is provided at all.
 */
public final class LDLibFonts {
    /** The game's default font, which a text is in when no style gives it one. */
    public static final Identifier DEFAULT = Identifier.withDefaultNamespace("default");
    public static final Identifier JETBRAINS_MONO_BOLD = LDLib2.id("jetbrains_mono_bold");

    private LDLibFonts() {}

    /** Whether a resource pack (the game's, a mod's) defines the font, as {@code assets/<ns>/font/<path>.json}. */
    public static boolean exists(Identifier font) {
        var definition = Identifier.fromNamespaceAndPath(font.namespace(), "font/" + font.path() + ".json");
        return Minecraft.getInstance().getResourceManager().getResource(definition).isPresent();
    }
}
