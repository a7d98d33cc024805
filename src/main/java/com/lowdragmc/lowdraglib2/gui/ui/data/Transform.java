package com.lowdragmc.lowdraglib2.gui.ui.data;

import org.joml.Vector2f;

/**
 * How an element and its subtree are drawn away from their layout box: scaled about a pivot (a
 * fraction of the element's box), then moved.
 */
public class Transform {
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;
    private float scale = 1;
    private float translateX;
    private float translateY;

    public Transform pivot(float x, float y) {
        pivotX = x;
        pivotY = y;
        return this;
    }

    public Transform scale(float scale) {
        this.scale = scale;
        return this;
    }

    public Transform translate(float x, float y) {
        translateX = x;
        translateY = y;
        return this;
    }

    /** Moves the point, in the layout space of the element, to where the element draws it. */
    public void apply(com.lowdragmc.lowdraglib2.gui.ui.UIElement element, Vector2f point) {
        float px = element.getPositionX() + pivotX * element.getSizeWidth();
        float py = element.getPositionY() + pivotY * element.getSizeHeight();
        point.set(px + translateX + scale * (point.x - px), py + translateY + scale * (point.y - py));
    }

    /** Moves a drawn point back into the element's layout space. */
    public void inverse(com.lowdragmc.lowdraglib2.gui.ui.UIElement element, Vector2f point) {
        float px = element.getPositionX() + pivotX * element.getSizeWidth();
        float py = element.getPositionY() + pivotY * element.getSizeHeight();
        point.set(px + (point.x - px - translateX) / scale, py + (point.y - py - translateY) / scale);
    }
}
