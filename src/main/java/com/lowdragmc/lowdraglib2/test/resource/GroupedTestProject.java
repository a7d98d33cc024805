/*
 * Defines a test project type whose resources mix ungrouped entries with grouped ones, plus a
 * second Resources holding the same objects in another arrangement. The constructor gives the
 * builder ColorsResource, two ALPHA colors, one BETA color and TexturesResource, then ALPHA_THREE
 * under ALPHA_AGAIN and BETA_TWO under BETA again, so each group id is used twice. regrouped()
 * reuses the five GroupedColors constants, moving ALPHA_ONE out of any group and ColorsResource
 * into BETA.
 */
package com.lowdragmc.lowdraglib2.test.resource;

import com.lowdragmc.lowdraglib2.editor.project.IProject;
import com.lowdragmc.lowdraglib2.editor.project.ProjectType;
import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceGroup;
import com.lowdragmc.lowdraglib2.editor.resource.Resources;
import com.lowdragmc.lowdraglib2.editor.resource.TexturesResource;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.Icons;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * A test project whose resources are split into groups.
 * <p>
 * The same resource objects are registered into the {@link Resources} built by {@link #regrouped()}
 * with the groups in a different order.
 */
public class GroupedTestProject implements IProject {
    /**
     * The no-argument constructor is the factory, so every project this type creates builds a
     * fresh Resources in the layout below.
     */
    public static final ProjectType TYPE = ProjectType.of("project.test_grouped", ".test_grouped.nbt", GroupedTestProject::new);
    public static final ResourceGroup ALPHA = ResourceGroup.of("test_alpha", "test_alpha");
    /**
     * Shares the id test_alpha with ALPHA but has a different display name; the constructor
     * registers a group under each of them.
     */
    public static final ResourceGroup ALPHA_AGAIN = new ResourceGroup("test_alpha", Component.literal("ignored"));
    public static final ResourceGroup BETA = new ResourceGroup("test_beta", Component.literal("Beta"));

    /**
     * These are static constants, so the project's Resources and regrouped() hold the very same
     * resource objects.
     */
    public static final GroupedColors ALPHA_ONE = new GroupedColors("test_alpha_one", "Alpha One", Icons.ADD);
    public static final GroupedColors ALPHA_TWO = new GroupedColors("test_alpha_two", "Alpha Two", Icons.REMOVE);
    public static final GroupedColors ALPHA_THREE = new GroupedColors("test_alpha_three", "Alpha Three", Icons.COPY);
    public static final GroupedColors BETA_ONE = new GroupedColors("test_beta_one", "Beta One", Icons.EYE);
    public static final GroupedColors BETA_TWO = new GroupedColors("test_beta_two", "Beta Two", Icons.EDIT_FILE);

    /**
     * The same resources registered in different groups and in a different order.
     */
    public static Resources regrouped() {
        // A new Resources is built on each call and is not stored in any project.
        return Resources.builder()
                .group(BETA, ColorsResource.INSTANCE, BETA_ONE, BETA_TWO)
                .add(ALPHA_ONE)
                .group(ALPHA, ALPHA_TWO, ALPHA_THREE)
                .add(TexturesResource.INSTANCE)
                .build();
    }

    private final Resources resources;

    public GroupedTestProject() {
        this.resources = Resources.builder()
                .add(ColorsResource.INSTANCE)
                .group(ALPHA, ALPHA_ONE, ALPHA_TWO)
                .group(BETA, BETA_ONE)
                .add(TexturesResource.INSTANCE)
                .group(ALPHA_AGAIN, ALPHA_THREE)
                .group(BETA, BETA_TWO)
                .build();
    }

    @Override
    public ProjectType getProjectType() {
        return TYPE;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public CompoundTag serializeProject(@NotNull HolderLookup.Provider lookupProvider) {
        // The project has no state besides its resources, so it writes an empty tag, and
        // deserializeProject ignores the tag it is given.
        return new CompoundTag();
    }

    @Override
    public void deserializeProject(@NotNull HolderLookup.Provider lookupProvider, @NotNull CompoundTag tag) {
    }

    /**
     * Each instance reports the name, display name and icon passed to its constructor; all other
     * behaviour comes from ColorsResource.
     */
    public static class GroupedColors extends ColorsResource {
        private final String name;
        private final String displayName;
        private final IGuiTexture icon;

        public GroupedColors(String name, String displayName, IGuiTexture icon) {
            this.name = name;
            this.displayName = displayName;
            this.icon = icon;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Component getDisplayName() {
            // Builds a new literal Component from the stored string on every call.
            return Component.literal(displayName);
        }

        @Override
        public IGuiTexture getIcon() {
            return icon;
        }
    }
}
