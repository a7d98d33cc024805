package com.lowdragmc.lowdraglib2.client.font;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import org.jetbrains.annotations.Nullable;

/**
 * The fonts the mod's UI draws and measures text with.
 */
public final class LDFonts {
    private LDFonts() {}

    /** The default font, the game's own; null before the client has started. */
    @Nullable
    public static Font font() {
        var minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.font;
    }
}
