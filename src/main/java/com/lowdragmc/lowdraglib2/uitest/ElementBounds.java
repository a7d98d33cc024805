package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/**
 * The box an element is drawn in on the screen, in GUI units: its layout box through its own and its
 * ancestors' transforms.
 */
public record ElementBounds(float x, float y, float width, float height) {
    public static ElementBounds of(UIElement element) {
        var from = element.localToScreen(element.getPositionX(), element.getPositionY());
        var to = element.localToScreen(element.getPositionX() + element.getSizeWidth(), element.getPositionY() + element.getSizeHeight());
        return new ElementBounds(from.x, from.y, to.x - from.x, to.y - from.y);
    }

    public float right() {
        return x + width;
    }

    public float bottom() {
        return y + height;
    }

    public float centerX() {
        return x + width / 2;
    }

    public float centerY() {
        return y + height / 2;
    }
}
