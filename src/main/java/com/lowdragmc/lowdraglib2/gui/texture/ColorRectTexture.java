/*
 * Fills the rectangle it is drawn over with its one ARGB colour, and holds nothing else.
 */
package com.lowdragmc.lowdraglib2.gui.texture;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

/**
 * A rectangle of one colour (ARGB).
 */
public record ColorRectTexture(int color) implements IGuiTexture {
    @Override
    public void draw(GUIContext context, float x, float y, float width, float height) {
        // fill takes two opposite corners, so the far corner is the origin plus the size.
        context.fill(x, y, x + width, y + height, color);
    }
}
