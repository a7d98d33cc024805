/*
 * Drives a GraphView mounted by open in a 400 by 300 ModularUI. The tests cover copy and paste
 * through Ctrl shortcuts, picking from the item library with two presses, and how the library's
 * description panel is shown and hidden. press sends a mouse down and up at an element's center.
 * ClipboardManager.INSTANCE is a single shared clipboard, so the copy test clears it before and
 * after use.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.editor.ClipboardManager;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary.ItemLibraryItem;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestAddNode;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import org.joml.Vector2f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GraphViewTest {
    @BeforeAll
    static void client() {
        new Minecraft();
    }

    @Test
    void ctrlCCopiesTheSelectedNodesAndCtrlVPastesThem() {
        // Clears the shared clipboard so content left from elsewhere can't be pasted.
        ClipboardManager.INSTANCE.clear();
        var graph = new TestGraph();
        graph.graphModel.createNodeModel(new TestAddNode(), new Vector2f());
        graph.graphModel.createNodeModel(new TestAddNode(), new Vector2f(100, 0));
        var view = new GraphView();
        var ui = open(view, graph);
        ui.mouseDown(390, 290, 0);
        ui.mouseUp(390, 290, 0);
        // Ctrl+A selects both nodes. Ctrl+C and Ctrl+V then add a copy of each, giving 2 + 2 = 4
        // nodes, counted while skipping null entries.
        ui.keyPressed(InputConstants.KEY_A, 0, InputConstants.MOD_CONTROL);
        assertEquals(2, view.getSelected().size());

        ui.keyPressed(InputConstants.KEY_C, 0, InputConstants.MOD_CONTROL);
        ui.keyPressed(InputConstants.KEY_V, 0, InputConstants.MOD_CONTROL);
        assertEquals(4, graph.graphModel.getNodeModels().stream().filter(Objects::nonNull).count());
        // Cleared again so later tests start with an empty clipboard.
        ClipboardManager.INSTANCE.clear();
    }

    @Test
    void aSecondPressOnANodeEntryPicksItAndHidesTheLibraryButOnAGroupPicksNothing() {
        var view = new GraphView();
        var ui = open(view, new TestGraph());
        var library = view.itemLibrary;
        var picked = new ArrayList<ItemLibraryItem>();

        library.show(10, 10, picked::add);
        var group = library.nodeTree.getRoot().getChildren().getFirst();
        library.nodeTree.expandNodeAlongPath(group.getChildren().getFirst());
        ui.update();
        pressTwice(ui, library.nodeTree.getChildren().get(1));
        assertEquals(List.of(group.getChildren().getFirst().getKey()), picked);
        assertNull(library.getParent());

        library.show(10, 10, picked::add);
        ui.update();
        pressTwice(ui, library.nodeTree.getChildren().getFirst());
        assertEquals(1, picked.size());
        assertNotNull(library.getParent());
    }

    @Test
    void theDescriptionFollowsAPressedEntryAndIsHiddenWhenTheLibraryShowsAgainWithNothingSelected() {
        var view = new GraphView();
        var ui = open(view, new TestGraph());
        var library = view.itemLibrary;
        library.show(10, 10, item -> {});
        var group = library.nodeTree.getRoot().getChildren().getFirst();
        library.nodeTree.expandNodeAlongPath(group.getChildren().getLast());
        ui.update();
        press(ui, library.nodeTree.getChildren().get(group.getChildren().size()));
        assertTrue(library.descriptionPanel.isDisplayed());

        library.hide();
        library.show(10, 10, item -> {});
        assertFalse(library.descriptionPanel.isDisplayed());
    }

    /**
     * The graph is loaded into the view before the view is mounted. The view and root both fill
     * the screen, and setScreenSize lays everything out at 400 by 300.
     */
    private static ModularUI open(GraphView view, TestGraph graph) {
        view.layout(layout -> layout.widthPercent(100).heightPercent(100));
        view.loadGraph(graph);
        var root = new UIElement();
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));
        var ui = new ModularUI(UI.of(root.addChild(view)), null);
        ui.setScreenSize(400, 300);
        return ui;
    }

    private static void pressTwice(ModularUI ui, UIElement row) {
        press(ui, row);
        press(ui, row);
    }

    private static void press(ModularUI ui, UIElement row) {
        // Presses with button 0 and releases at the same point, the center of the row's bounds.
        var center = ElementBounds.of(row).center();
        ui.mouseDown(center.x, center.y, 0);
        ui.mouseUp(center.x, center.y, 0);
    }
}
