package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;

/**
 * A tab's textures, as its style gives them: behind it while selected, while hovered, and otherwise.
 */
public class TabStyle {
    private final UIElement tab;

    TabStyle(UIElement tab) {
        this.tab = tab;
    }

    public IGuiTexture baseTexture() {
        return tab.getStyle().getValueImmediate(PropertyRegistry.BASE_TEXTURE);
    }

    public IGuiTexture hoverTexture() {
        return tab.getStyle().getValueImmediate(PropertyRegistry.HOVER_TEXTURE);
    }

    public IGuiTexture selectedTexture() {
        return tab.getStyle().getValueImmediate(PropertyRegistry.SELECTED_TEXTURE);
    }
}
