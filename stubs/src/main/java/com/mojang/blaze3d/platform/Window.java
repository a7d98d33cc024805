// Stand-in for the game: the client's window, of a fixed size in pixels, and the GUI scale that divides it; the stand-in opens no OS window.
package com.mojang.blaze3d.platform;

public class Window {
    private final WindowBackend backend = new WindowBackend();
    private final int width;
    private final int height;
    private int guiScale = 1;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public WindowBackend backend() {
        return backend;
    }

    /** The requested scale, or the largest that keeps the GUI at least 320 by 240, when 0 or too large. */
    public int calculateScale(int requested) {
        int scale = 1;
        while (scale != requested && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
