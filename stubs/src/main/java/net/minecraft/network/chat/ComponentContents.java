// Stand-in for the game's chat text: what a piece of text holds.
package net.minecraft.network.chat;

public interface ComponentContents {
}
