// Stand-in for the game: the client's text font, 9 units a line; a space advances 4 units and every other glyph 6.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;

public class Font {
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter((codePoint, style) -> codePoint == ' ' ? 4 : 6);

    public StringSplitter getSplitter() {
        return splitter;
    }
}
