// Stand-in for the game: the level the client shows.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
