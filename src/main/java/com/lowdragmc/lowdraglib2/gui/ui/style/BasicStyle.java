package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;

import org.jetbrains.annotations.Nullable;

/**
 * What every element shows besides its layout: the tooltip lines shown when it is hovered, and the background drawn
 * over its box under its children.
 */
public class BasicStyle {
    private Tooltips tooltips = Tooltips.of();
    @Nullable
    private IGuiTexture backgroundTexture;

    public Tooltips tooltips() {
        return tooltips;
    }

    public BasicStyle tooltips(Tooltips tooltips) {
        this.tooltips = tooltips;
        return this;
    }

    @Nullable
    public IGuiTexture backgroundTexture() {
        return backgroundTexture;
    }

    public BasicStyle backgroundTexture(@Nullable IGuiTexture backgroundTexture) {
        this.backgroundTexture = backgroundTexture;
        return this;
    }
}
