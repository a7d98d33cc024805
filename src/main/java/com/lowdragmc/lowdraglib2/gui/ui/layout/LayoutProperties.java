package com.lowdragmc.lowdraglib2.gui.ui.layout;

import dev.vfyjxf.taffy.style.TaffyDimension;

/**
 * The layout properties read by name.
 */
public final class LayoutProperties {
    public static final LayoutProperty<TaffyDimension> WIDTH = new LayoutProperty<>("width", style -> set(style.width));
    public static final LayoutProperty<TaffyDimension> HEIGHT = new LayoutProperty<>("height", style -> set(style.height));
    /**
     * How children are placed along the direction, and across it. The flexbox the UI is laid out with places them from
     * the start, and no element can be given another alignment: neither is ever set.
     */
    public static final LayoutProperty<Void> JUSTIFY_CONTENT = new LayoutProperty<>("justify-content", style -> null);
    public static final LayoutProperty<Void> ALIGN_ITEMS = new LayoutProperty<>("align-items", style -> null);

    private LayoutProperties() {}

    private static TaffyDimension set(TaffyDimension dimension) {
        return dimension.isAuto() ? null : dimension;
    }
}
