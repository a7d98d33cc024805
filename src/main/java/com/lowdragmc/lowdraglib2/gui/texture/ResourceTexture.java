package com.lowdragmc.lowdraglib2.gui.texture;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import net.minecraft.resources.Identifier;

/**
 * An image file of the game's resources, drawn whole.
 */
public record ResourceTexture(Identifier location) implements IGuiTexture {
    /** Nothing draws an image file yet: that takes the game's texture manager, which the mod does not reach. */
    @Override
    public void draw(GUIContext context, float x, float y, float width, float height) {
        throw new UnsupportedOperationException("drawing " + location + " is not supported");
    }
}
