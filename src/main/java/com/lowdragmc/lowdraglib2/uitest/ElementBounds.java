package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import org.joml.Vector2f;

/**
 * The box an element is drawn in on the screen, in GUI units: its layout box through its own and its
 * ancestors' transforms.
 */
public record ElementBounds(float x, float y, float width, float height) {
    public static ElementBounds of(UIElement element) {
        var box = element.getDrawnBox();
        return new ElementBounds(box.x, box.y, box.z - box.x, box.w - box.y);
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

    public Vector2f center() {
        return new Vector2f(centerX(), centerY());
    }
}
