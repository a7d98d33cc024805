// Stand-in for the game: opening a world on the client; the stand-in's world is a client level with a local player, and nothing is saved or generated.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Makes a new world of the name and joins it. */
    public void createFreshLevel(String levelName) {
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer();
    }
}
