// Stand-in for the game: the level the client shows, with the registries it was joined with.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;

public class ClientLevel {
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }
}
