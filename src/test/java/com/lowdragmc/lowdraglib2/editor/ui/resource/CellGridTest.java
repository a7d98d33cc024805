/*
 * Tests marquee selection and undoable edits in resource grids. The first two tests drive a
 * GridMarqueeSelection through a ModularUI by pressing, dragging and releasing. One does this on a
 * ResourceProviderContainer, with Ctrl held and then without. The other does it on a plain
 * scrolled ScrollerView, with selection callbacks supplied by the test. The last test renames and
 * removes colour files through a container inside an Editor, then undoes both through the editor's
 * history. After each undo it re-reads the folder with a new provider.
 */
package com.lowdragmc.lowdraglib2.editor.ui.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.editor.resource.BuiltinResourceProvider;
import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.FileResourceProvider;
import com.lowdragmc.lowdraglib2.editor.resource.IResourcePath;
import com.lowdragmc.lowdraglib2.editor.resource.Resource;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceInstance;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.browser.FileOps;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CellGridTest {
    @Test
    void aMarqueeDraggedWithCtrlHeldAddsTheCellsItCrossesAndAPlainPressOnEmptyGridClearsTheSelection() {
        // A fresh ResourceInstance in grid display mode keeps this test off the shared
        // ColorsResource instance.
        var instance = new ResourceInstance<>(ColorsResource.INSTANCE);
        instance.setDisplayMode(Resource.DisplayMode.GRID);
        var provider = new BuiltinResourceProvider<>("test", instance);
        for (var name : List.of("a", "b", "c", "d")) {
            provider.addResource(provider.createSubPath(name), 0);
        }
        var grid = new ResourceProviderContainer<>(instance, provider);
        // Name sorting puts the cells in the order a, b, c, d, so cells.get(2) is c and
        // cells.get(3) is d.
        grid.setSortMode(Resource.SortMode.NAME);
        grid.layout(layout -> layout.width(300).height(100));
        var ui = new ModularUI(UI.of(grid), null);
        ui.setScreenSize(300, 100);
        var cells = grid.scrollerView.viewContainer.getChildren();
        var c = ElementBounds.of(cells.get(2));
        var d = ElementBounds.of(cells.get(3));

        // Starts with a single selected cell, which the Ctrl marquee must keep.
        grid.selectResource(provider.createSubPath("a"), false);
        // The press is sent with the Ctrl modifier flag, so the grid treats the next marquee as
        // additive.
        ui.keyPressed(InputConstants.KEY_A, 0, InputConstants.MOD_CONTROL);
        // The press lands in empty grid space below and to the right of d, so no cell takes it and
        // a marquee starts.
        ui.mouseDown(d.right() + 2, d.bottom() + 10, 0);
        // Dragging to just inside c's top-left corner makes the rectangle cross both c and d.
        ui.mouseDragged(c.x() + 1, c.y() + 1, 0);
        ui.mouseUp(c.x() + 1, c.y() + 1, 0);
        ui.keyReleased(InputConstants.KEY_A, 0, 0);
        assertEquals(Set.of(path(provider, "a"), path(provider, "c"), path(provider, "d")), grid.getSelectedResources());
        // After the release, no element with the rectangle's class is left in the tree.
        assertTrue(ui.getAllElements().stream().noneMatch(element -> element.hasClass(GridMarqueeSelection.CLASS_SELECTION_RECT)));

        // A plain press and release on empty space, with no drag and no modifier, clears the
        // selection.
        ui.mouseDown(d.right() + 2, d.bottom() + 10, 0);
        ui.mouseUp(d.right() + 2, d.bottom() + 10, 0);
        assertEquals(Set.of(), grid.getSelectedResources());
    }

    @Test
    void aMarqueeOverAScrolledGridSelectsTheCellsDrawnUnderIt() {
        var view = new ScrollerView();
        // Ten 20-high cells stacked in a 50-high view give 200 of content, so the view can scroll
        // at most 150.
        view.layout(layout -> layout.width(100).height(50));
        var cells = new LinkedHashMap<Integer, UIElement>();
        for (int i = 0; i < 10; i++) {
            cells.put(i, new UIElement().layout(layout -> layout.width(20).height(20)));
            view.viewContainer.addChild(cells.get(i));
        }
        var selected = new HashSet<Integer>();
        // The three callbacks give the marquee the key-to-cell map, the current selection, and a
        // setter that replaces the selection.
        GridMarqueeSelection.attach(view, () -> cells, () -> selected, keys -> {
            selected.clear();
            selected.addAll(keys);
        });
        var ui = new ModularUI(UI.of(view), null);
        ui.setScreenSize(100, 50);
        // A normalized value of 1 scrolls to the end, which is 150. The update applies the scroll
        // before any hit test.
        view.verticalScroller.setNormalizedValue(1);
        ui.update();

        // Scrolled by 150, cell 8 is drawn from 10 to 30.
        ui.mouseDown(60, 15, 0);
        ui.mouseDragged(10, 25, 0);
        ui.mouseUp(10, 25, 0);
        // The rectangle spans y from 15 to 25, which lies only within cell 8's drawn range. Cell 7
        // at -10 to 10 and cell 9 at 30 to 50 stay out. Its x range of 10 to 60 overlaps the
        // cell's width.
        assertEquals(Set.of(8), selected);
    }

    /**
     * Builds the path that the grid reports for a named resource, so the assertions compare equal
     * keys.
     */
    private static IResourcePath path(BuiltinResourceProvider<Integer> provider, String name) {
        return provider.createSubPath(name);
    }

    @Test
    void removeAndRenameAreUndoneNewestFirstFromTheEditorsHistoryWithTheFilesBackOnDisk() throws Exception {
        var folder = Files.createTempDirectory("cell-grid-test").toFile();
        try {
            // This test uses the shared ColorsResource instance, backed by a temporary folder.
            var instance = ColorsResource.INSTANCE.getResourceInstance();
            var provider = new FileResourceProvider<>(instance, folder);
            var red = provider.createSubPath("red");
            var green = provider.createSubPath("green");
            var crimson = provider.createSubPath("crimson");
            provider.addResource(red, 0xFFFF0000);
            provider.addResource(green, 0xFF00FF00);
            var editor = new Editor();
            var grid = new ResourceProviderContainer<>(instance, provider);
            // Adding the grid under an Editor routes its rename and remove into
            // editor.historyView.
            editor.addChild(grid);

            grid.renameKey(red, "crimson");
            grid.removeKeys(List.of(crimson, green));
            // A new provider on the same folder shows what is on disk, not what the grid holds in
            // memory.
            assertEquals(List.of(), new FileResourceProvider<>(instance, folder).getResourcePaths());

            // The first undo reverses the newest step, the removal, so the files come back under
            // the renamed name.
            editor.historyView.undo();
            var reread = new FileResourceProvider<>(instance, folder);
            assertEquals(List.of(crimson, green), reread.getResourcePaths());
            // crimson still holds red's colour, so the rename moved the content.
            assertEquals(0xFFFF0000, reread.getResource(crimson));
            // The second undo reverses the rename, bringing back red beside green.
            editor.historyView.undo();
            assertEquals(List.of(green, red), new FileResourceProvider<>(instance, folder).getResourcePaths());
            // The grid's keys match the disk after the undos.
            assertEquals(List.of(green, red), grid.keys());
        } finally {
            FileOps.deleteRecursively(folder);
        }
    }
}
