// Stand-in for the game: the client's options.
package net.minecraft.client;

public class Options {
    /** 0 picks the largest scale the window allows. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    /** Whether the in-game GUI, such as the hotbar, is hidden. */
    public boolean hideGui;

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }
}
