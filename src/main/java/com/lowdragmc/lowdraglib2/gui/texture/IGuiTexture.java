package com.lowdragmc.lowdraglib2.gui.texture;

/**
 * Something the UI draws in a rectangle.
 */
public interface IGuiTexture {
}
