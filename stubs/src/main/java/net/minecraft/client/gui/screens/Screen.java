// Stand-in for the game: a screen shown over the game, sized in GUI units, receiving mouse moves, presses, drags and releases and keys pressed and released; Esc closes it.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;

public abstract class Screen {
    public int width;
    public int height;

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void resize(int width, int height) {
        init(width, height);
    }

    /** Called once a frame; the stand-in draws nothing. */
    public void render() {
    }

    /** Called when another screen replaces this one. */
    public void removed() {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /** Esc closes the screen, when it lets Esc close it. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
