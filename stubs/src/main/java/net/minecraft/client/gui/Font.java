// Stand-in for the game: the client's text font, 9 units a line, with glyph advances taken from a desktop font.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.StringSplitter;

public class Font {
    public final int lineHeight = 9;
    private final java.awt.Font glyphs = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, lineHeight);
    private final FontRenderContext context = new FontRenderContext(null, false, true);
    private final Map<Integer, Float> advances = new HashMap<>();
    private final StringSplitter splitter = new StringSplitter((codePoint, style) -> advances.computeIfAbsent(codePoint,
            c -> (float) glyphs.createGlyphVector(context, Character.toString(c)).getGlyphMetrics(0).getAdvance()));

    public StringSplitter getSplitter() {
        return splitter;
    }
}
