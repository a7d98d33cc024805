package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.ArrayList;
import java.util.List;

import dev.vfyjxf.taffy.style.FlexDirection;

/**
 * Where views are docked: it displays the one selected of them.
 */
public class ViewContainer extends UIElement {
    private final List<View> views = new ArrayList<>();

    public ViewContainer() {
        layout(layout -> layout.flexDirection(FlexDirection.COLUMN));
    }

    /** Docks the view here, not displayed until it is selected. */
    public ViewContainer addView(View view) {
        if (view.viewContainer != null) {
            view.viewContainer.removeView(view);
        }
        views.add(view);
        view.viewContainer = this;
        view.setDisplay(false);
        addChild(view);
        return this;
    }

    public void removeView(View view) {
        if (views.remove(view)) {
            view.viewContainer = null;
            removeChild(view);
        }
    }

    /** Displays the view, which must be docked here, and none of the others. */
    public void selectView(View view) {
        views.forEach(each -> each.setDisplay(each == view));
    }
}
