// Stand-in for the game: a player's inventory, here only which player it belongs to; it holds no items.
package net.minecraft.world.entity.player;

public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }
}
