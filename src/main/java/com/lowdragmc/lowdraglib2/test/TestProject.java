/*
 * Declares a test project type that pairs the built-in colour and texture resources with a project
 * that keeps no data of its own. The type's factory is the no-argument constructor, so each
 * project builds its own Resources from the two shared instances.
 */
package com.lowdragmc.lowdraglib2.test;

import com.lowdragmc.lowdraglib2.editor.project.IProject;
import com.lowdragmc.lowdraglib2.editor.project.ProjectType;
import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.Resources;
import com.lowdragmc.lowdraglib2.editor.resource.TexturesResource;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.NotNull;

/**
 * A test project with the built-in colours and textures, in no group.
 */
public class TestProject implements IProject {
    public static final ProjectType TYPE = ProjectType.of("project.test", ".test.nbt", TestProject::new);

    private final Resources resources = Resources.builder()
            .add(ColorsResource.INSTANCE)
            .add(TexturesResource.INSTANCE)
            .build();

    @Override
    public ProjectType getProjectType() {
        return TYPE;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    /**
     * Always an empty tag, since the resources are fixed and there is nothing else to save;
     * deserializeProject ignores its tag for the same reason.
     */
    @Override
    public CompoundTag serializeProject(@NotNull HolderLookup.Provider lookupProvider) {
        return new CompoundTag();
    }

    @Override
    public void deserializeProject(@NotNull HolderLookup.Provider lookupProvider, @NotNull CompoundTag tag) {
    }
}
