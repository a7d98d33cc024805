package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import lombok.Getter;

/**
 * A scroll bar: where it stands, from 0 at the start to 1 at the end.
 */
public class Scroller extends UIElement {
    @Getter
    private float normalizedValue;

    @Override
    public String getElementName() {
        return "scroller";
    }

    public void setNormalizedValue(float value) {
        normalizedValue = Math.clamp(value, 0, 1);
    }
}
