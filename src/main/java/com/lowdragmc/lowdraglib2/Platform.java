package com.lowdragmc.lowdraglib2;

import java.nio.file.Path;

import net.minecraft.core.RegistryAccess;
import net.neoforged.fml.loading.FMLPaths;

public final class Platform {
    private Platform() {}

    public static Path getGamePath() {
        return FMLPaths.GAMEDIR.get();
    }

    /** The registries as frozen at the game's start, that data naming no world's content is written and read with. */
    public static RegistryAccess getFrozenRegistry() {
        return RegistryAccess.EMPTY;
    }
}
