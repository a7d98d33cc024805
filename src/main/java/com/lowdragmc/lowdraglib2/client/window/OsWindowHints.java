package com.lowdragmc.lowdraglib2.client.window;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/** GLFW creation hints shared by all outer-window modes. */
public final class OsWindowHints {
    private static boolean focusOnShow = true;

    private OsWindowHints() {}

    /** Preference for windows created afterwards; existing GLFW windows are unaffected. */
    public static void setFocusOnShow(boolean focusOnShow) {
        OsWindowHints.focusOnShow = focusOnShow;
    }

    private static void applyGameContextHints() {
        // GLFW hints are global and persist. Resetting them first stops hints from an earlier
        // window creation carrying over.
        GLFW.glfwDefaultWindowHints();
        Minecraft.getInstance().getWindow().backend().setWindowHints();
    }

    /**
     * Applies the game's context hints, then requests a hidden, resizable window with
     * the given decoration and the current focus-on-show preference.
     */
    public static void applyChildWindowHints(boolean decorated) {
        // This must come first, because the default reset would discard the hints set below.
        applyGameContextHints();
        // The window is created hidden, and nothing here shows it.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_FOCUS_ON_SHOW, focusOnShow ? GLFW.GLFW_TRUE : GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_DECORATED, decorated ? GLFW.GLFW_TRUE : GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE);
    }
}
