package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import com.mojang.blaze3d.vertex.VertexFormatElement;

/**
 * Added to the game's vertex builder: writes the mod's own vertex elements, which the builder has no setter for.
 */
public interface IVertexConsumerExt {
    /** Writes the float components of one element of the vertex being built. */
    void ldlib2$setElement(VertexFormatElement element, float... values);
}
