package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.client.window.OsWindowHost;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import org.lwjgl.glfw.GLFW;

/**
 * The pointer in one of the mod's OS windows, as a player uses it, sent through the window's own input
 * routing at points of its UI.
 */
public class OsWindowInput {
    private final OsWindowHost host;

    OsWindowInput(OsWindowHost host) {
        this.host = host;
    }

    /** Moves the pointer to the middle of the element. */
    public OsWindowInput moveTo(UIElement element) {
        var bounds = ElementBounds.of(element);
        host.onCursorPos(bounds.centerX(), bounds.centerY());
        return this;
    }

    public OsWindowInput mouseDown(int button) {
        host.onMouseButton(button, GLFW.GLFW_PRESS);
        return this;
    }

    public OsWindowInput mouseUp(int button) {
        host.onMouseButton(button, GLFW.GLFW_RELEASE);
        return this;
    }
}
