package com.lowdragmc.lowdraglib2.gui.ui.event;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/**
 * Something that happened to an element, by its type, such as {@value #LAYOUT_CHANGED}.
 */
public class UIEvent {
    /** A layout pass moved or resized the element's box. */
    public static final String LAYOUT_CHANGED = "layoutChanged";

    public final String type;
    /** The element it happened to. */
    public final UIElement target;

    public UIEvent(String type, UIElement target) {
        this.type = type;
        this.target = target;
    }
}
