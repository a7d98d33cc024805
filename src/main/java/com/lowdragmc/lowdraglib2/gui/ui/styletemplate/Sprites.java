package com.lowdragmc.lowdraglib2.gui.ui.styletemplate;

import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;

import org.joml.Vector4f;

/**
 * The textures the built-in element styles draw with, when no theme gives others.
 */
public final class Sprites {
    /** A dark panel with a light one-unit border and corners rounded by one unit. */
    public static final IGuiTexture BORDER_RT1 = SDFRectTexture.of(0xFF2B2B2B).setRadius(new Vector4f(1)).setStroke(1).setBorderColor(0xFF5A5A5A);

    /** A plain dark panel. */
    public static final IGuiTexture RECT_SOLID = new ColorRectTexture(0xFF3C3C3C);

    private Sprites() {}
}
