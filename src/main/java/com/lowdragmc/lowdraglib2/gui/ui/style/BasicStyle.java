package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.Style;
import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;

import org.jetbrains.annotations.Nullable;

/**
 * What every element shows besides its layout: the tooltip lines shown when it is hovered, the background drawn
 * over its box under its children and the overlay drawn above them.
 */
public class BasicStyle {
    private final StyleBag styleBag;
    private Tooltips tooltips = Tooltips.of();
    private boolean overflowVisible = true;

    public BasicStyle(StyleBag styleBag) {
        this.styleBag = styleBag;
    }

    /** The property's value as known now (see {@link StyleBag#getValueImmediate}). */
    @Nullable
    public <T> T getValueImmediate(Property<T> property) {
        return styleBag.getValueImmediate(property);
    }

    /** Whether what the element holds is drawn past its box; otherwise it is clipped to it. */
    public boolean overflowVisible() {
        return overflowVisible;
    }

    public BasicStyle overflowVisible(boolean overflowVisible) {
        this.overflowVisible = overflowVisible;
        return this;
    }

    public Tooltips tooltips() {
        return tooltips;
    }

    public BasicStyle tooltips(Tooltips tooltips) {
        this.tooltips = tooltips;
        return this;
    }

    @Nullable
    public IGuiTexture backgroundTexture() {
        return getValueImmediate(PropertyRegistry.BACKGROUND);
    }

    /** Sets the background from code, over what stylesheets give. */
    public BasicStyle backgroundTexture(IGuiTexture backgroundTexture) {
        styleBag.set(PropertyRegistry.BACKGROUND, backgroundTexture, Style.codeOrigin());
        return this;
    }

    public BasicStyle background(IGuiTexture background) {
        return backgroundTexture(background);
    }

    @Nullable
    public IGuiTexture overlayTexture() {
        return getValueImmediate(PropertyRegistry.OVERLAY);
    }

    /** Sets the overlay from code, over what stylesheets give. */
    public BasicStyle overlayTexture(IGuiTexture overlayTexture) {
        styleBag.set(PropertyRegistry.OVERLAY, overlayTexture, Style.codeOrigin());
        return this;
    }
}
