package com.lowdragmc.lowdraglib2.gui.ui.elements;

import net.minecraft.resources.Identifier;

/**
 * A text area's computed style.
 */
public class TextAreaStyle {
    private final TextArea area;

    TextAreaStyle(TextArea area) {
        this.area = area;
    }

    /** The font the area is in: the computed one, or the game's default when nothing sets one. */
    public Identifier font() {
        return TextStyle.fontOf(area);
    }
}
