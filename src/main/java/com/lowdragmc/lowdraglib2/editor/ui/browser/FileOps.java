package com.lowdragmc.lowdraglib2.editor.ui.browser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Files and folders with all they hold, copied, moved and deleted; a failure is thrown unchecked.
 */
public final class FileOps {
    private FileOps() {}

    /** Deletes the file, or the folder with all it holds; nothing when there is none. */
    public static void deleteRecursively(File file) {
        var children = file.listFiles();
        if (children != null) {
            for (var child : children) {
                deleteRecursively(child);
            }
        }
        try {
            Files.deleteIfExists(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies the file, or the folder with all it holds, to where none is yet. */
    public static void copyRecursively(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        var children = from.listFiles();
        if (children != null) {
            for (var child : children) {
                copyRecursively(child, new File(to, child.getName()));
            }
        }
    }

    public static void move(File from, File to) {
        try {
            Files.move(from.toPath(), to.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file of that name in the folder, or, when there is one, the first free name with a number before its extension. */
    public static File freeFile(File folder, String name) {
        int dot = name.indexOf('.', 1);
        var stem = dot < 0 ? name : name.substring(0, dot);
        var extension = dot < 0 ? "" : name.substring(dot);
        var file = new File(folder, name);
        for (int i = 2; file.exists(); i++) {
            file = new File(folder, stem + "_" + i + extension);
        }
        return file;
    }
}
