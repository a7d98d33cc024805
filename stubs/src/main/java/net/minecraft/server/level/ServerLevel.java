// Stand-in for the game: the server's world that game tests run in.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;

public class ServerLevel {
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }
}
