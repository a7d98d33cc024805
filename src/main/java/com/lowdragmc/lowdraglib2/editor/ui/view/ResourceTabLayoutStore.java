package com.lowdragmc.lowdraglib2.editor.ui.view;

import com.lowdragmc.lowdraglib2.Platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.NbtIo;

/**
 * Resource tab layouts saved under the game folder, one file a key (an editor's class name), so that an editor's
 * strip comes back as it was left.
 */
public final class ResourceTabLayoutStore {
    private ResourceTabLayoutStore() {}

    /** The layout saved under the key, or a fresh one when none was saved or its file cannot be read. */
    public static ResourceTabLayout load(String key) {
        var file = file(key);
        if (!Files.exists(file)) return new ResourceTabLayout();
        try {
            return ResourceTabLayout.load(NbtIo.read(file));
        } catch (IOException | RuntimeException e) {
            return new ResourceTabLayout();
        }
    }

    public static void save(String key, ResourceTabLayout layout) {
        var file = file(key);
        try {
            Files.createDirectories(file.getParent());
            NbtIo.write(layout.save(), file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path file(String key) {
        return Platform.getGamePath().resolve("ldlib2").resolve("resource_tabs").resolve(key + ".nbt");
    }
}
