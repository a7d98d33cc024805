// Stand-in for the game: a screen shown over the game.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
