package com.lowdragmc.lowdraglib2.editor.resource;

import java.io.File;

/**
 * A resource kept in a file, equal to every other path of the same file.
 */
public record FilePath(File file) implements IResourcePath {
    public FilePath {
        file = file.toPath().toAbsolutePath().normalize().toFile();
    }
}
