// Stand-in for the game: a notification shown in the corner of the screen; the stand-in draws none.
package net.minecraft.client.gui.components.toasts;

public interface Toast {
}
