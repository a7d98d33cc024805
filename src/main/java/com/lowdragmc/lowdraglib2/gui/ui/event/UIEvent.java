package com.lowdragmc.lowdraglib2.gui.ui.event;

import com.lowdragmc.lowdraglib2.gui.ui.DragHandler;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.mojang.blaze3d.platform.InputConstants;

import org.jetbrains.annotations.Nullable;

/**
 * Something that happened to an element of a UI: its type (such as {@value #LAYOUT_CHANGED} or {@code mouseDown}),
 * the element it happened to and, for the pointer's events, the pointer's place and button, in GUI units on the screen.
 */
public class UIEvent {
    /** A layout pass moved or resized the element's box. */
    public static final String LAYOUT_CHANGED = "layoutChanged";
    /** The element was torn down with the UI it was in, as that UI's screen or window went. */
    public static final String REMOVED = "removed";

    public final String type;
    public final UIElement target;
    public final float x;
    public final float y;
    public final int button;
    /** For the pointer's events, set by the UI: its drag handler, where its drag under way started, and the modifier keys held. */
    @Nullable
    public DragHandler dragHandler;
    public float dragStartX;
    public float dragStartY;
    public int modifiers;

    public UIEvent(String type, UIElement target) {
        this(type, target, 0, 0, -1);
    }

    public UIEvent(String type, UIElement target, float x, float y, int button) {
        this.type = type;
        this.target = target;
        this.x = x;
        this.y = y;
        this.button = button;
    }

    public boolean isCtrlDown() {
        return (modifiers & InputConstants.MOD_CONTROL) != 0;
    }

    public boolean isShiftDown() {
        return (modifiers & InputConstants.MOD_SHIFT) != 0;
    }
}
