package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * A UI's drag under way: what is dragged, the element and the point it started from and what is drawn at the pointer
 * meanwhile, until the button is released.
 */
public class DragHandler {
    @Getter
    @Nullable
    private Object draggingObject;
    @Getter
    @Nullable
    private UIElement dragSource;
    @Getter
    @Nullable
    private IGuiTexture dragTexture;
    @Getter
    private float startX;
    @Getter
    private float startY;

    public boolean isDragging() {
        return dragSource != null;
    }

    void startDrag(Object draggingObject, UIElement dragSource, @Nullable IGuiTexture dragTexture, float x, float y) {
        this.draggingObject = draggingObject;
        this.dragSource = dragSource;
        this.dragTexture = dragTexture;
        startX = x;
        startY = y;
    }

    void endDrag() {
        draggingObject = null;
        dragSource = null;
        dragTexture = null;
    }
}
