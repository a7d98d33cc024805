package com.lowdragmc.lowdraglib2.gui.ui.elements;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * A text shown as it is set, with setters that chain.
 */
public class Label extends TextElement {
    @Override
    public String getElementName() {
        return "label";
    }

    public Label setText(String text) {
        setText(Component.literal(text));
        return this;
    }

    public Label textStyle(Consumer<TextStyle> style) {
        style.accept(getTextStyle());
        return this;
    }
}
