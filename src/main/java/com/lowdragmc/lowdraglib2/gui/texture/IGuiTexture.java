package com.lowdragmc.lowdraglib2.gui.texture;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

/**
 * Something the UI draws in a rectangle.
 */
public interface IGuiTexture {
    /** Draws nothing. */
    IGuiTexture EMPTY = (context, x, y, width, height) -> {};

    /** Draws it over the rectangle at (x, y) of this size, in GUI units on the screen. */
    void draw(GUIContext context, float x, float y, float width, float height);
}
