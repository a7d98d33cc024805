package com.lowdragmc.lowdraglib2.client.window;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Sets GLFW window hints (consumed by the next {@code glfwCreateWindow}) so child
 * windows inherit the game window's context configuration, read back via
 * {@link GLFW#glfwGetWindowAttrib}.
 */
public final class OsWindowHints {

    /** Whether child windows take focus when shown. */
    private static boolean focusOnShow = true;

    private OsWindowHints() {
    }

    /** Sets whether windows created with {@link #applyChildWindowHints(boolean)}
     * take focus when shown. */
    public static void setFocusOnShow(boolean focusOnShow) {
        OsWindowHints.focusOnShow = focusOnShow;
    }

    /**
     * Resets all hints, then mirrors the game window's client API, context
     * creation API, context version, profile and forward-compat attributes.
     */
    private static void applyGameContextHints() {
        // Clear leftover hints from any previous glfwCreateWindow call.
        GLFW.glfwDefaultWindowHints();

        // Native handle of the game window; every mirrored attribute is read from it.
        long game = Minecraft.getInstance().getWindow().handle();

        // Client API and creation API are copied first, so the version and profile below describe
        // the same kind of context as the game's.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.glfwGetWindowAttrib(game, GLFW.GLFW_CLIENT_API));
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_CREATION_API, GLFW.glfwGetWindowAttrib(game, GLFW.GLFW_CONTEXT_CREATION_API));
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, GLFW.glfwGetWindowAttrib(game, GLFW.GLFW_CONTEXT_VERSION_MAJOR));
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, GLFW.glfwGetWindowAttrib(game, GLFW.GLFW_CONTEXT_VERSION_MINOR));
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.glfwGetWindowAttrib(game, GLFW.GLFW_OPENGL_PROFILE));
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.glfwGetWindowAttrib(game, GLFW.GLFW_OPENGL_FORWARD_COMPAT));
    }

    /**
     * Hints for a new child window: the game's context hints, then hidden on
     * creation, focus-on-show as configured, optional decoration and resizable.
     */
    public static void applyChildWindowHints(boolean decorated) {
        // Must run first: its glfwDefaultWindowHints call would wipe any hint set earlier.
        applyGameContextHints();
        // Created hidden; shown later by the caller.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        // Taken from the static setting, so it applies to every later child window until
        // setFocusOnShow changes it.
        GLFW.glfwWindowHint(GLFW.GLFW_FOCUS_ON_SHOW, focusOnShow ? GLFW.GLFW_TRUE : GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_DECORATED, decorated ? GLFW.GLFW_TRUE : GLFW.GLFW_FALSE);
        // Always resizable, whether or not the window is decorated.
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE);
    }

}
