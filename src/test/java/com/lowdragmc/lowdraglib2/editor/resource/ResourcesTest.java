/*
 * Checks how GroupedTestProject's resources are grouped: groups keep the order in which they are
 * first seen, a group named again by the same id joins the first group object, members keep their
 * listing order, and all seven resources are counted. It also checks that the builder refuses a
 * resource added on its own and then again in a group.
 */
package com.lowdragmc.lowdraglib2.editor.resource;

import static com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject.ALPHA;
import static com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject.ALPHA_ONE;
import static com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject.ALPHA_THREE;
import static com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject.ALPHA_TWO;
import static com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject.BETA;
import static com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject.BETA_ONE;
import static com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject.BETA_TWO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject;

import java.util.List;

import org.junit.jupiter.api.Test;

class ResourcesTest {
    @Test
    void groupsJoinByIdKeepTheirFirstObjectAndRefuseAResourceListedTwice() {
        var resources = new GroupedTestProject().getResources();
        var groups = List.copyOf(resources.groups.keySet());
        assertEquals(2, groups.size());
        // Identity, not equality: the map keeps the first object given for each group id.
        assertSame(ALPHA, groups.get(0));
        assertSame(BETA, groups.get(1));
        assertEquals(List.of(ALPHA_ONE, ALPHA_TWO, ALPHA_THREE), resources.groups.get(ALPHA));
        assertEquals(List.of(BETA_ONE, BETA_TWO), resources.groups.get(BETA));
        assertEquals(7, resources.resources.size());

        var builder = Resources.builder().add(ColorsResource.INSTANCE);
        // ColorsResource was already added at the top level, so listing it again in a group is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> builder.group(BETA, BETA_ONE, ColorsResource.INSTANCE));
    }
}
