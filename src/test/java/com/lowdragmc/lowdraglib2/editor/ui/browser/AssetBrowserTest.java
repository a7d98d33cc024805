package com.lowdragmc.lowdraglib2.editor.ui.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.FileResourceProvider;
import com.lowdragmc.lowdraglib2.test.TestEditor;
import com.lowdragmc.lowdraglib2.test.TestProject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class AssetBrowserTest {
    @Test
    void aRemovedFolderAndResourceFileComeBackWholeOnUndoAndTheirProviderSeesBothChanges() throws Exception {
        var root = Files.createTempDirectory("asset-browser-test").toFile();
        var instance = ColorsResource.INSTANCE.getResourceInstance();
        var provider = new FileResourceProvider<>(instance, root);
        instance.addCustomProvider(provider);
        try {
            var red = provider.createSubPath("red");
            provider.addResource(red, 0xFFFF0000);
            var folder = new File(root, "sub");
            assertTrue(new File(folder, "inner").mkdirs());
            Files.writeString(new File(folder, "inner/note.txt").toPath(), "kept");
            var editor = new TestEditor();
            editor.loadProject(new TestProject(), null);
            var browser = editor.resourceView.getAssetBrowser();
            browser.setRoot(root);
            assertEquals(List.of("sub", "red"), browser.keys().stream().map(browser::nameOf).toList());

            browser.removeKeys(browser.keys());
            assertEquals(List.of(), browser.keys());
            assertFalse(provider.hasResource(red));

            editor.historyView.undo();
            assertEquals("kept", Files.readString(new File(folder, "inner/note.txt").toPath()));
            assertEquals(0xFFFF0000, provider.getResource(red));
            assertEquals(2, browser.keys().size());
        } finally {
            instance.removeCustomProvider(provider);
            FileOps.deleteRecursively(root);
        }
    }
}
