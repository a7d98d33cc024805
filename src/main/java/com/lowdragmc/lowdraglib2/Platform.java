package com.lowdragmc.lowdraglib2;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class Platform {
    private Platform() {}

    public static Path getGamePath() {
        return FMLPaths.GAMEDIR.get();
    }
}
