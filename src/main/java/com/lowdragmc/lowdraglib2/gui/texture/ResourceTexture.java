package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.resources.Identifier;

/**
 * An image file of the game's resources, drawn whole.
 */
public record ResourceTexture(Identifier location) implements IGuiTexture {
}
