package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/**
 * A drop-down whose dialog has a search field above the candidates.
 */
public class SearchComponent<T> extends Selector<T> {
    @Override
    public String getElementName() {
        return "search";
    }

    @Override
    protected void fillDialog(UIElement content) {
        content.addChild(new TextField().setAnyString());
        super.fillDialog(content);
    }
}
