package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import java.util.List;

/**
 * The element tree a {@link ModularUI} shows, with the stylesheets it is styled by.
 */
public class UI {
    public final UIElement rootElement;
    public final List<Stylesheet> stylesheets;

    private UI(UIElement rootElement, List<Stylesheet> stylesheets) {
        this.rootElement = rootElement;
        this.stylesheets = stylesheets;
    }

    public static UI of(UIElement rootElement) {
        return of(rootElement, List.of());
    }

    public static UI of(UIElement rootElement, List<Stylesheet> stylesheets) {
        return new UI(rootElement, List.copyOf(stylesheets));
    }
}
