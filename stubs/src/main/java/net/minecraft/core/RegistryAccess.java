// Stand-in for the game: a world's registries; the stand-in world has no registry entries of its own.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
