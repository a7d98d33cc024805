// Stand-in for the game: opening a world on the client; the stand-in's world is a client level with a local player, joined to a single-player server that holds its server player, and nothing is saved or generated.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Makes a new world of the name, starts its server and joins it. */
    public void createFreshLevel(String levelName) {
        minecraft.doWorldLoad(new IntegratedServer());
    }
}
