/*
 * Checks the nine-region HUD template that UIResourceProviderContainer.createHud builds, in two
 * ways. The first test lays the HUD out on a 427 by 240 screen and checks that every region stays
 * one third of the width and height, even after a child is added and a region is moved. The second
 * test runs the container's create-menu action and reads back the file it saves. assertThirds maps
 * each region's id to its slot in REGIONS and works out the box that slot should have.
 */
package com.lowdragmc.lowdraglib2.editor.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.util.TreeBuilder;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UIResourceProviderContainerTest {
    /**
     * Row-major order: a region's index divided by 3 gives its row, and the index modulo 3 gives
     * its column. assertThirds and the saved-file check both depend on this order.
     */
    private static final List<String> REGIONS = List.of("top_left", "top_center", "top_right",
            "middle_left", "middle_center", "middle_right", "bottom_left", "bottom_center", "bottom_right");

    @Test
    void aNewHudsNineRegionsAreThirdsWhateverTheyHoldAndInAnyOrder() {
        var root = UIResourceProviderContainer.createHud().getRoot();
        var ui = new ModularUI(UI.of(root), null);
        // On 427 by 240, each region should be 427/3 ≈ 142.33 wide and 240/3 = 80 high.
        ui.setScreenSize(427, 240);
        assertThirds(root);

        // A 300 by 200 child is larger than a 142 by 80 region, so the region's size must not
        // follow its content.
        root.getChildren().getFirst().addChild(new UIElement().layout(layout -> layout.width(300).height(200)));
        var last = root.getChildren().getLast();
        // Moving the last region to the front changes the child order, so assertThirds has to find
        // each slot by id rather than by position.
        root.addChildAt(last, 0);
        ui.update();
        assertThirds(root);
    }

    @Test
    void theCreateMenuSavesANewHudInTheProvidersFolder(@TempDir Path folder) {
        // The provider is backed by JUnit's temporary folder, so the saved file and the provider's
        // path list can be checked directly.
        var provider = new FileResourceProvider<>(UIResource.INSTANCE.getResourceInstance(), folder.toFile());
        var container = new UIResourceProviderContainer(provider);
        var menu = TreeBuilder.Menu.start();
        // The container fills the menu builder, and the add_hud entry is then found by its key and
        // its action run.
        container.getOnCreateMenu().accept(container, menu);
        menu.build().getChildren().stream().filter(node -> node.getKey().equals("ldlib.gui.editor.menu.add_hud"))
                .findFirst().orElseThrow().getContent().run();

        // The new file is expected to be named "hud" plus the resource's file extension.
        var file = folder.resolve("hud" + UIResource.INSTANCE.getFileExtension()).toFile();
        var read = UIResource.INSTANCE.readFile(file);
        assertTrue(read.isHud());
        assertEquals(REGIONS, read.getRoot().getChildren().stream().map(UIElement::getId).toList());
        // The provider must list only the new path, with no duplicate and no other entry.
        assertEquals(List.of(provider.createSubPath("hud")), provider.getResourcePaths());
    }

    /**
     * For each region, the expected x is column × 427/3 and the expected y is row × 80. For
     * example, bottom_right has index 8, so its column is 2 and its row is 2, giving x ≈ 284.67
     * and y = 160. The 0.01 tolerance absorbs float rounding in the thirds.
     */
    private static void assertThirds(UIElement root) {
        for (var region : root.getChildren()) {
            int index = REGIONS.indexOf(region.getId());
            assertEquals(index % 3 * 427 / 3f, region.getPositionX(), 0.01, region.getId());
            assertEquals(index / 3 * 80f, region.getPositionY(), 0.01, region.getId());
            assertEquals(427 / 3f, region.getSizeWidth(), 0.01, region.getId());
            assertEquals(80f, region.getSizeHeight(), 0.01, region.getId());
        }
    }
}
