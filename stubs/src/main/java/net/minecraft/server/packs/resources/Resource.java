// Stand-in for the game: one resource of a pack, by where it is found.
package net.minecraft.server.packs.resources;

import java.net.URL;

public record Resource(URL location) {
}
