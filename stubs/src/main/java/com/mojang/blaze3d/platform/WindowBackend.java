// Stand-in for the game: the GPU backend behind the window, which sets the GLFW hints its windows need.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class WindowBackend {
    /** The stand-in renderer draws through no graphics API, so its windows ask GLFW for no context. */
    public void setWindowHints() {
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
    }
}
