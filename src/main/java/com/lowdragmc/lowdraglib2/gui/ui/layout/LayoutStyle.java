package com.lowdragmc.lowdraglib2.gui.ui.layout;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDimension;
import dev.vfyjxf.taffy.style.TaffyPosition;
import dev.vfyjxf.taffy.style.TaffyStyle;
import org.jetbrains.annotations.Nullable;

/**
 * Sets an element's layout properties, in GUI units or, for the percent forms, in percent of the parent, and reads
 * those set.
 */
public class LayoutStyle {
    final TaffyStyle style;

    public LayoutStyle(TaffyStyle style) {
        this.style = style;
    }

    /** The property's value set on the element, or null when none is. */
    @Nullable
    public <T> T getInline(LayoutProperty<T> property) {
        return property.inline().apply(style);
    }

    public LayoutStyle width(float width) {
        return width(TaffyDimension.length(width));
    }

    public LayoutStyle width(TaffyDimension width) {
        style.width = width;
        return this;
    }

    public LayoutStyle height(float height) {
        return height(TaffyDimension.length(height));
    }

    public LayoutStyle height(TaffyDimension height) {
        style.height = height;
        return this;
    }

    public LayoutStyle widthPercent(float percent) {
        style.width = TaffyDimension.percent(percent / 100);
        return this;
    }

    public LayoutStyle heightPercent(float percent) {
        style.height = TaffyDimension.percent(percent / 100);
        return this;
    }

    public LayoutStyle paddingAll(float padding) {
        style.paddingLeft = style.paddingRight = style.paddingTop = style.paddingBottom = padding;
        return this;
    }

    public LayoutStyle paddingLeft(float padding) {
        style.paddingLeft = padding;
        return this;
    }

    public LayoutStyle gapAll(float gap) {
        style.gap = gap;
        return this;
    }

    public LayoutStyle flexDirection(FlexDirection direction) {
        style.flexDirection = direction;
        return this;
    }

    /** The share of the parent's space left along its direction that the element takes. */
    public LayoutStyle flex(float grow) {
        style.flexGrow = grow;
        return this;
    }

    /** Absolute: out of the parent's flow, at its insets from the parent's box. */
    public LayoutStyle positionType(TaffyPosition position) {
        style.position = position;
        return this;
    }

    public LayoutStyle left(float left) {
        style.left = TaffyDimension.length(left);
        return this;
    }

    public LayoutStyle leftPercent(float percent) {
        style.left = TaffyDimension.percent(percent / 100);
        return this;
    }

    public LayoutStyle right(float right) {
        style.right = TaffyDimension.length(right);
        return this;
    }

    public LayoutStyle top(float top) {
        style.top = TaffyDimension.length(top);
        return this;
    }

    public LayoutStyle topPercent(float percent) {
        style.top = TaffyDimension.percent(percent / 100);
        return this;
    }

    public LayoutStyle bottom(float bottom) {
        style.bottom = TaffyDimension.length(bottom);
        return this;
    }
}
