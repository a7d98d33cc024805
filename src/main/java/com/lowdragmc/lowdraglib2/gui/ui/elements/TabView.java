package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * Tabs in a strip, its header (the strip scrolls in a scroller view), beside the content of the selected one in
 * its content container; the other tabs' contents are not displayed.
 */
public class TabView extends UIElement {
    public final UIElement tabHeaderContainer = new UIElement();
    public final ScrollerView tabScroller = new ScrollerView();
    public final UIElement tabContentContainer = new UIElement();
    private final List<Tab> tabs = new ArrayList<>();
    @Getter
    @Nullable
    private Tab selectedTab;

    public TabView() {
        tabScroller.layout(layout -> layout.widthPercent(100).heightPercent(100));
        tabContentContainer.layout(layout -> layout.flex(1));
        tabHeaderContainer.addChild(tabScroller);
        addChildren(tabHeaderContainer, tabContentContainer);
    }

    @Override
    public String getElementName() {
        return "tab-view";
    }

    /** Adds the tab at the end of the strip, its content not displayed until it is selected. */
    public void addTab(Tab tab) {
        tabs.add(tab);
        tabScroller.viewContainer.addChild(tab);
        tab.getContent().setDisplay(false);
        tabContentContainer.addChild(tab.getContent());
    }

    public void removeTab(Tab tab) {
        tabs.remove(tab);
        tab.removeSelf();
        tab.getContent().removeSelf();
        if (selectedTab == tab) {
            selectedTab = null;
        }
    }

    /** Marks the tab as selected and displays its content alone; none for null. */
    public void selectTab(@Nullable Tab tab) {
        selectedTab = tab;
        for (var each : tabs) {
            each.getContent().setDisplay(each == tab);
            if (each == tab) {
                each.addClass(Tab.SELECTED);
            } else {
                each.removeClass(Tab.SELECTED);
            }
        }
    }
}
