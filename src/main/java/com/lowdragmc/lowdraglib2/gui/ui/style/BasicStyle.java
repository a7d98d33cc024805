package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;

/**
 * What every element shows besides its layout: the tooltip lines shown when it is hovered.
 */
public class BasicStyle {
    private Tooltips tooltips = Tooltips.of();

    public Tooltips tooltips() {
        return tooltips;
    }

    public BasicStyle tooltips(Tooltips tooltips) {
        this.tooltips = tooltips;
        return this;
    }
}
