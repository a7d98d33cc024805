/*
 * Checks that FileResourceProvider caches what it reads from files under a temporary root, that a
 * scan keeps a cached value while its file is unchanged and drops it once the file's modification
 * time moves or the file is deleted, and that a missing or unreadable file leaves nothing cached.
 */
package com.lowdragmc.lowdraglib2.editor.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import net.minecraft.nbt.ReportedNbtException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileResourceProviderTest {
    private static final ColorsResource COLORS = ColorsResource.INSTANCE;

    @TempDir
    File root;

    @Test
    void aScanDropsOnlyValuesWhoseFileChangedOrWent() {
        var provider = new FileResourceProvider<>(COLORS.getResourceInstance(), root);
        var path = (FilePath) provider.createSubPath("sample");
        COLORS.writeFile(path.file(), 0x111111);
        var first = provider.getResource(path);

        provider.checkAndUpdateResourceProvider();
        assertSame(first, provider.getResource(path), "an unchanged file was read again");

        COLORS.writeFile(path.file(), 0x222222);
        // Moves the modification time on by a second so the scan sees a change even when the
        // rewrite falls within the file system's timestamp resolution.
        path.file().setLastModified(path.file().lastModified() + 1000);
        provider.checkAndUpdateResourceProvider();
        assertEquals(0x222222, provider.getResource(path));

        path.file().delete();
        provider.checkAndUpdateResourceProvider();
        assertNull(provider.getResource(path));
    }

    @Test
    void aReadThatFindsNoValidFileKeepsNothing() throws Exception {
        var provider = new FileResourceProvider<>(COLORS.getResourceInstance(), root);
        var path = (FilePath) provider.createSubPath("sample");
        assertNull(provider.getResource(path));

        Files.write(path.file().toPath(), new byte[0]);
        // An empty file cannot be read as NBT, so the read throws; the valid write after it is
        // then read, showing the failure left nothing cached.
        assertThrows(ReportedNbtException.class, () -> provider.getResource(path));

        COLORS.writeFile(path.file(), 0x333333);
        assertEquals(0x333333, provider.getResource(path));
    }
}
