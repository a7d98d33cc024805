package com.lowdragmc.lowdraglib2.uitest;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * The pointer as a player uses it, sent to the current screen at points in GUI units.
 */
public class Input {
    /** Where the pointer was sent last. */
    private float x;
    private float y;

    private Screen screen(float x, float y) {
        this.x = x;
        this.y = y;
        return Objects.requireNonNull(Minecraft.getInstance().screen, "no screen is open");
    }

    public void moveTo(float x, float y) {
        screen(x, y).mouseMoved(x, y);
    }

    public void mouseDown(float x, float y, int button) {
        screen(x, y).mouseClicked(x, y, button);
    }

    /** Moves the pointer to the point with the button held. */
    public void dragTo(float x, float y, int button) {
        float dragX = x - this.x;
        float dragY = y - this.y;
        screen(x, y).mouseDragged(x, y, button, dragX, dragY);
    }

    public void mouseUp(float x, float y, int button) {
        screen(x, y).mouseReleased(x, y, button);
    }
}
