// Stand-in for the game: a player, on either side.
package net.minecraft.world.entity.player;

public abstract class Player {
}
