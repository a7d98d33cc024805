/*
 * A clickable element whose action runs only while it is active.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import lombok.Getter;
import lombok.Setter;

/**
 * Runs its action on a left press, while it is active.
 */
public class Button extends UIElement {
    private final Runnable action;
    @Getter
    @Setter
    private boolean active = true;

    public Button(Runnable action) {
        this.action = action;
    }

    @Override
    public String getElementName() {
        return "button";
    }

    @Override
    protected boolean onMouseDown(float x, float y, int button) {
        // Only the left button (0) is handled.
        if (button != 0) return false;
        if (active) {
            action.run();
        }
        // A left press counts as handled even while inactive; other buttons return false.
        return true;
    }
}
