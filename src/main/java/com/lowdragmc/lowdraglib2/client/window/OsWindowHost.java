package com.lowdragmc.lowdraglib2.client.window;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import lombok.Getter;
import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;

/**
 * An OS window of its own, beside the game's, showing a UI tree in a {@link ModularUI} of its own, laid
 * out at the window's size (one GUI unit a pixel) and updated every frame by the {@link OsWindowManager}.
 * The window's pointer moves and button presses and releases go to its UI.
 */
public class OsWindowHost {
    private final long handle;
    @Getter
    private final ModularUI modularUI;
    private float cursorX;
    private float cursorY;

    /** Opens the window, shown, with the root in it; fails when GLFW makes none. */
    public OsWindowHost(String title, int width, int height, UIElement root) {
        OsWindowHints.applyChildWindowHints(true);
        handle = GLFW.glfwCreateWindow(width, height, title, 0, 0);
        if (handle == 0) throw new IllegalStateException("GLFW made no window for " + title);
        modularUI = new ModularUI(UI.of(root), Minecraft.getInstance().player);
        GLFW.glfwSetCursorPosCallback(handle, (window, x, y) -> onCursorPos(x, y));
        GLFW.glfwSetMouseButtonCallback(handle, (window, button, action, mods) -> onMouseButton(button, action));
        GLFW.glfwShowWindow(handle);
        OsWindowManager.open(this);
        frame();
    }

    /** Closes the window when the OS asks to, otherwise lays its UI out at the window's size. */
    void frame() {
        if (GLFW.glfwWindowShouldClose(handle)) {
            OsWindowManager.close(this);
            return;
        }
        int[] width = new int[1], height = new int[1];
        GLFW.glfwGetWindowSize(handle, width, height);
        modularUI.setScreenSize(width[0], height[0]);
    }

    /** The pointer moved to the point of the window. */
    public void onCursorPos(double x, double y) {
        cursorX = (float) x;
        cursorY = (float) y;
        modularUI.mouseMoved(cursorX, cursorY);
    }

    /** A button was pressed or released ({@link GLFW#GLFW_PRESS}, {@link GLFW#GLFW_RELEASE}) where the pointer is. */
    public void onMouseButton(int button, int action) {
        if (action == GLFW.GLFW_PRESS) {
            modularUI.mouseDown(cursorX, cursorY, button);
        } else if (action == GLFW.GLFW_RELEASE) {
            modularUI.mouseUp(cursorX, cursorY, button);
        }
    }

    /** Takes its UI down and destroys the window. */
    protected void onClosed() {
        modularUI.onRemoved();
        Callbacks.glfwFreeCallbacks(handle);
        GLFW.glfwDestroyWindow(handle);
    }
}
