package com.lowdragmc.lowdraglib2.uitest;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * The pointer as a player uses it, sent to the current screen at points in GUI units.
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

    public void mouseUp(float x, float y, int button) {
        screen().mouseReleased(x, y, button);
        lastX = x;
        lastY = y;
    }
}
