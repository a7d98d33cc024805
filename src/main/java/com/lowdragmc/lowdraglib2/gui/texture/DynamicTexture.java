package com.lowdragmc.lowdraglib2.gui.texture;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import java.util.function.Supplier;

/**
 * Draws whatever texture its supplier gives at the time it is drawn.
 */
public class DynamicTexture implements IGuiTexture {
    public final Supplier<IGuiTexture> textureSupplier;

    public DynamicTexture(Supplier<IGuiTexture> textureSupplier) {
        this.textureSupplier = textureSupplier;
    }

    @Override
    public void draw(GUIContext context, float x, float y, float width, float height) {
        textureSupplier.get().draw(context, x, y, width, height);
    }
}
