package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.style.Property;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;

import lombok.Getter;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

/**
 * A text's style: its computed font and size, the font set on it from code, and how it takes its box.
 */
public class TextStyle {
    private final UIElement text;
    /** Whether the text's box is as wide as the text, rather than as its parent gives. */
    @Getter
    private boolean adaptiveWidth;
    @Getter
    private TextWrap textWrap = TextWrap.NONE;
    @Getter
    private Vertical textAlignVertical = Vertical.TOP;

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

    public TextStyle adaptiveWidth(boolean adaptiveWidth) {
        this.adaptiveWidth = adaptiveWidth;
        return this;
    }

    public TextStyle textWrap(TextWrap textWrap) {
        this.textWrap = textWrap;
        return this;
    }

    /** The height of a line, in GUI units: the font's own line height scaled. */
    public float fontSize() {
        return getValueImmediate(PropertyRegistry.FONT_SIZE);
    }

    public TextStyle textAlignVertical(Vertical textAlignVertical) {
        this.textAlignVertical = textAlignVertical;
        return this;
    }

    /** The property's value as known now (see {@link com.lowdragmc.lowdraglib2.gui.ui.style.StyleBag#getValueImmediate}). */
    @Nullable
    public <T> T getValueImmediate(Property<T> property) {
        return text.getStyleBag().getValueImmediate(property);
    }

    /** The font the element resolves: the computed one, or the game's default when nothing sets one. */
    public static Identifier fontOf(UIElement element) {
        var font = element.getStyleBag().getComputed(PropertyRegistry.FONT);
        return font == null ? LDLibFonts.DEFAULT : font;
    }
}
