package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;

import net.minecraft.resources.Identifier;

/**
 * A text's style: its computed font, and the font set on it from code.
 */
public class TextStyle {
    private final UIElement text;

    TextStyle(UIElement text) {
        this.text = text;
    }

    /** The font the text is in: the computed one, or the game's default when nothing sets one. */
    public Identifier font() {
        return fontOf(text);
    }

    /** Sets the font from code, at the inline origin, which outranks every stylesheet. */
    public TextStyle font(Identifier font) {
        text.getStyleBag().set(PropertyRegistry.FONT, font, StyleOrigin.INLINE);
        return this;
    }

    static Identifier fontOf(UIElement element) {
        var font = element.getStyleBag().getComputed(PropertyRegistry.FONT);
        return font == null ? LDLibFonts.DEFAULT : font;
    }
}
