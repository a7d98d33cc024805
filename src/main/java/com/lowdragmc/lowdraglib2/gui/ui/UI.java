package com.lowdragmc.lowdraglib2.gui.ui;

/**
 * The element tree a {@link ModularUI} shows.
 */
public class UI {
    public final UIElement rootElement;

    private UI(UIElement rootElement) {
        this.rootElement = rootElement;
    }

    public static UI of(UIElement rootElement) {
        return new UI(rootElement);
    }
}
