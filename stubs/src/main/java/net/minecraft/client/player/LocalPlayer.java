// Stand-in for the game: the client's own player, with its pitch and the menu open on its screen. What it sends the server runs on the single-player game's server thread.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jetbrains.annotations.Nullable;

public class LocalPlayer extends Player {
    /** The menu the server opened for it and its screen shows, if any. */
    @Nullable
    public AbstractContainerMenu containerMenu;
    /** Its pitch, in degrees: below 0 it looks up. */
    private float xRot;

    public LocalPlayer(UUID uuid) {
        super(uuid);
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Tells the server the menu open is closed, and closes the screen. */
    public void closeContainer() {
        var server = Minecraft.getInstance().getSingleplayerServer();
        if (containerMenu != null && server != null) {
            int containerId = containerMenu.containerId;
            server.execute(() -> {
                var player = server.getPlayerList().getPlayer(getUUID());
                if (player != null) player.handleContainerClose(containerId);
            });
        }
        containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }
}
