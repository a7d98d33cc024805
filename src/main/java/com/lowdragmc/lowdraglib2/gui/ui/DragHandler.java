package com.lowdragmc.lowdraglib2.gui.ui;

import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * A UI's drag under way: what is dragged and the element it started from, until the button is released.
 */
public class DragHandler {
    @Getter
    @Nullable
    private Object draggingObject;
    @Getter
    @Nullable
    private UIElement dragSource;

    public boolean isDragging() {
        return dragSource != null;
    }

    void startDrag(Object draggingObject, UIElement dragSource) {
        this.draggingObject = draggingObject;
        this.dragSource = dragSource;
    }

    void endDrag() {
        draggingObject = null;
        dragSource = null;
    }
}
