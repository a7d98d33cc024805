package com.lowdragmc.lowdraglib2.uitest;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * The pointer and the keyboard as a player uses them, sent to the current screen, the pointer at points in GUI units and
 * keys with the modifier bits held (a modifier key pressed stays held until it is released).
 */
public class Input {
    /** Where the pointer was last sent. */
    private float lastX;
    private float lastY;

    private static Screen screen() {
        return Objects.requireNonNull(Minecraft.getInstance().screen, "no screen is open");
    }

    public void moveTo(float x, float y) {
        screen().mouseMoved(x, y);
        lastX = x;
        lastY = y;
    }

    public void mouseDown(float x, float y, int button) {
        screen().mouseClicked(x, y, button);
        lastX = x;
        lastY = y;
    }

    /** Moves the pointer with the button held, by the distance from the last point. */
    public void dragTo(float x, float y, int button) {
        screen().mouseDragged(x, y, button, x - lastX, y - lastY);
        lastX = x;
        lastY = y;
    }

    public void keyDown(int key, int modifiers) {
        screen().keyPressed(key, 0, modifiers);
    }

    public void keyUp(int key, int modifiers) {
        screen().keyReleased(key, 0, modifiers);
    }

    public void mouseUp(float x, float y, int button) {
        screen().mouseReleased(x, y, button);
        lastX = x;
        lastY = y;
    }
}
