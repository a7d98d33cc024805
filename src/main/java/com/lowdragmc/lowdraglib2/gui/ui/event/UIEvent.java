package com.lowdragmc.lowdraglib2.gui.ui.event;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/**
 * Something that happened to an element, by its type, such as {@value #LAYOUT_CHANGED}.
 */
public record UIEvent(String type, UIElement target) {
    /** A layout pass moved or resized the element's box. */
    public static final String LAYOUT_CHANGED = "layoutChanged";
    /** The element was torn down with the UI it was in, as that UI's screen or window went. */
    public static final String REMOVED = "removed";
}
