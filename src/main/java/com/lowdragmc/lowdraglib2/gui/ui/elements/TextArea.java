package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import lombok.Getter;

/**
 * Text over several lines. It is neither a {@link TextElement} nor a {@link TextField}: it has a style of
 * its own.
 */
public class TextArea extends UIElement {
    @Getter
    private final TextAreaStyle textAreaStyle = new TextAreaStyle(this);

    @Override
    public String getElementName() {
        return "text-area";
    }
}
