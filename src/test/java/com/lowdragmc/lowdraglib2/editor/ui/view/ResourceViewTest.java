/*
 * Checks that ResourceView orders its tabs by a ResourceTabLayout saved under a key, including
 * grouped resources from the grouped test project. Names that follow a "group:" entry reorder that
 * group's members. A name that belongs to another group is skipped there, so that resource stays
 * with its own group. Resources not named in the order come after the named ones. The test saves
 * the layout, builds the view from the same key, and deletes the saved file afterwards.
 */
package com.lowdragmc.lowdraglib2.editor.ui.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.TexturesResource;
import com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ResourceViewTest {
    @Test
    void aSavedOrderReordersAGroupByTheNamesAfterItsEntryAndPassesOverGroupedResourcesNamedElsewhere() throws Exception {
        // Using the test class name as the key gives the saved layout a file of its own.
        var key = ResourceViewTest.class.getName();
        var layout = new ResourceTabLayout();
        // test_alpha_one is named after the beta group entry but is not a beta member, so it has
        // no effect there.
        layout.setOrder(List.of("texture", "group:test_beta", "test_beta_two", "test_alpha_one", "color"));
        ResourceTabLayoutStore.save(key, layout);
        try {
            var view = new ResourceView(key);
            view.loadResources(new GroupedTestProject().getResources());

            // The result is texture, then beta two before beta one, then color. The alpha group
            // comes last, in its own order, because the order never names its group.
            assertEquals(List.of(TexturesResource.INSTANCE, GroupedTestProject.BETA_TWO, GroupedTestProject.BETA_ONE,
                    ColorsResource.INSTANCE, GroupedTestProject.ALPHA_ONE, GroupedTestProject.ALPHA_TWO,
                    GroupedTestProject.ALPHA_THREE), view.orderedResources());
        } finally {
            // The store writes the layout to ldlib2/resource_tabs/<key>.nbt under the game path,
            // and that file is removed here.
            Files.delete(Platform.getGamePath().resolve("ldlib2/resource_tabs/" + key + ".nbt"));
        }
    }
}
