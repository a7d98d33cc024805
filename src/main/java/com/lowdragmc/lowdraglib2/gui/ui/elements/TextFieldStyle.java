package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;

import net.minecraft.resources.Identifier;

/**
 * A text field's computed style.
 */
public class TextFieldStyle {
    /** The font's own line height, the size when no rule sets one. */
    public static final float DEFAULT_FONT_SIZE = 9;

    private final TextField field;

    TextFieldStyle(TextField field) {
        this.field = field;
    }

    /** The font the field is in: the computed one, or the game's default when nothing sets one. */
    public Identifier font() {
        return TextStyle.fontOf(field);
    }

    public float fontSize() {
        var size = field.getStyleBag().getComputed(PropertyRegistry.FONT_SIZE);
        return size == null ? DEFAULT_FONT_SIZE : size;
    }
}
