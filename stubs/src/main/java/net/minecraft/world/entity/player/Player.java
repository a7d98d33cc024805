// Stand-in for the game: a player, on either side, known by its id on both, with its inventory.
package net.minecraft.world.entity.player;

import java.util.UUID;

public abstract class Player {
    private final UUID uuid;
    private final Inventory inventory = new Inventory(this);

    protected Player(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
