package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import dev.vfyjxf.taffy.Layout;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

/**
 * A view port showing its view container, clipped to the view port, at the container's own height, scrolled by the
 * vertical scroller while it is taller than the view port; otherwise shown from the top, the scroller at 0.
 * The scroll moves the container in the layout, so its children are where they are drawn.
 */
public class ScrollerView extends UIElement {
    public final UIElement viewPort = new UIElement();
    public final UIElement viewContainer = new UIElement() {
        @Override
        protected void applyLayout(Layout layout, float parentX, float parentY) {
            super.applyLayout(layout, parentX, parentY - scrollY);
        }
    };
    public final Scroller verticalScroller = new Scroller();
    /** How far the container is scrolled up, as the last update set it. */
    private float scrollY;

    public ScrollerView() {
        viewPort.layout(layout -> layout.widthPercent(100).heightPercent(100).flexDirection(FlexDirection.COLUMN));
        viewPort.setOverflowVisible(false);
        viewContainer.layout(layout -> layout.flexDirection(FlexDirection.COLUMN));
        verticalScroller.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).right(0).top(0).width(4).heightPercent(100));
        viewPort.addChild(viewContainer);
        addChildren(viewPort, verticalScroller);
    }

    @Override
    public String getElementName() {
        return "scroller-view";
    }

    /** Scrolls the container by the scroller, as the last layout sized them. */
    @Override
    protected void onUpdate() {
        float range = viewContainer.getSizeHeight() - viewPort.getContentHeight();
        if (range <= 0) {
            verticalScroller.setNormalizedValue(0);
        }
        scrollY = verticalScroller.getNormalizedValue() * Math.max(range, 0);
    }
}
