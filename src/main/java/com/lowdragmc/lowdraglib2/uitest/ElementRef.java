package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/**
 * An element a query found.
 */
public record ElementRef(UIElement element) {
    /** The element as the given type; fails, naming both types, when it is not one. */
    public <T> T as(Class<T> type) {
        if (!type.isInstance(element)) {
            throw new IllegalStateException("expected a " + type.getSimpleName() + ", found a " + element.getClass().getSimpleName());
        }
        return type.cast(element);
    }
}
