// Stand-in for the loader: the game's folders; the stand-in game runs in "run" under the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(Path.of("run"));

    private final Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path.toAbsolutePath();
    }
}
