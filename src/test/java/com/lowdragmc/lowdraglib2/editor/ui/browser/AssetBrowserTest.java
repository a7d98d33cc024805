/*
 * Tests AssetBrowser's file operations against real temporary folders. The first test removes a
 * folder tree and a colour resource file, then undoes the removal through the editor history. It
 * checks the disk contents, the resource provider and the browser's key list. The second test
 * makes a drag that moves nothing and a paste whose source file no longer exists, and checks that
 * neither leaves an entry in the history. Each test deletes its folder in a finally block.
 */
package com.lowdragmc.lowdraglib2.editor.ui.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.editor.ClipboardManager;
import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.FileResourceProvider;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;
import com.lowdragmc.lowdraglib2.test.TestEditor;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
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
        // The provider is registered as a custom provider so that the browser's removal and undo
        // are seen by it. It is unregistered in the finally block so that later tests do not see
        // it.
        instance.addCustomProvider(provider);
        try {
            var red = provider.createSubPath("red");
            // The colour is an ARGB int; the assertion after the undo compares against this same
            // value.
            provider.addResource(red, 0xFFFF0000);
            var folder = new File(root, "sub");
            // The nested folder holds a file with known content, so the undo must restore the
            // whole tree and not only the top folder.
            assertTrue(new File(folder, "inner").mkdirs());
            Files.writeString(new File(folder, "inner/note.txt").toPath(), "kept");
            var editor = new TestEditor();
            editor.loadProject(new TestProject(), null);
            var browser = editor.resourceView.getAssetBrowser();
            browser.setRoot(root);
            // The folder is listed before the resource file. Names are mapped through nameOf
            // because the keys themselves are browser entries.
            assertEquals(List.of("sub", "red"), browser.keys().stream().map(browser::nameOf).toList());

            browser.removeKeys(browser.keys());
            assertEquals(List.of(), browser.keys());
            // The provider must also report the removed resource as gone, not just the disk.
            assertFalse(provider.hasResource(red));

            // One undo is expected to bring back both removed entries with their contents.
            editor.historyView.undo();
            assertEquals("kept", Files.readString(new File(folder, "inner/note.txt").toPath()));
            assertEquals(0xFFFF0000, provider.getResource(red));
            assertEquals(2, browser.keys().size());
        } finally {
            instance.removeCustomProvider(provider);
            FileOps.deleteRecursively(root);
        }
    }

    @Test
    void aDropThatMovesNothingAndAPasteOfFilesNoLongerThereAreNotRecorded() throws Exception {
        var root = Files.createTempDirectory("asset-browser-test").toFile();
        try {
            assertTrue(new File(root, "sub").mkdir());
            Files.writeString(new File(root, "a.txt").toPath(), "moved");
            Files.writeString(new File(root, "sub/a.txt").toPath(), "kept");
            var editor = new Editor();
            // The browser is given an empty list supplier.
            var browser = new AssetBrowser(List::of);
            editor.addChild(browser);
            // Show-all-files makes the plain text file appear as a grid cell, so it can be
            // dragged.
            browser.setShowAllFiles(true);
            browser.setRoot(root);
            var ui = new ModularUI(UI.of(editor), null);
            ui.setScreenSize(300, 200);
            // Cell 0 is the folder and cell 1 is a.txt, following the folder-first order the first
            // test also shows.
            var sub = ElementBounds.of(browser.gridScroller.viewContainer.getChildren().get(0));
            var file = ElementBounds.of(browser.gridScroller.viewContainer.getChildren().get(1));

            // Dragging a.txt onto sub, which already holds an a.txt, is a drop that must not
            // overwrite the file there.
            ui.mouseDown(file.centerX(), file.centerY(), 0);
            ui.mouseDragged(sub.centerX(), sub.centerY(), 0);
            ui.mouseUp(sub.centerX(), sub.centerY(), 0);
            // The clipboard is given a file that was never created, so pasting it has nothing to
            // copy.
            ClipboardManager.INSTANCE.set(new AssetBrowser.FileSelection(List.of(new File(root, "gone.txt"))));
            var menu = new TreeNode<String, Runnable>("", null);
            browser.fillMenu(menu, null);
            // The first entry of the filled menu is run as the paste.
            menu.getChildren().getFirst().getContent().run();

            assertEquals("kept", Files.readString(new File(root, "sub/a.txt").toPath()));
            // Neither the drop nor the paste left a history entry.
            assertEquals(List.of(), editor.historyView.getChildren());
        } finally {
            // The clipboard manager is a shared instance, so it is cleared here to keep the fake
            // selection out of other tests.
            ClipboardManager.INSTANCE.clear();
            FileOps.deleteRecursively(root);
        }
    }
}
