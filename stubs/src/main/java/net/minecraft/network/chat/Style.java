// Stand-in for the game: how a piece of text is drawn; only the plain style.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {}
}
