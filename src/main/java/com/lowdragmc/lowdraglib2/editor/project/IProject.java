/*
 * Declares what a project gives an editor: its type, the resources it uses, and saving to and
 * loading from one compound tag, both given a registry lookup provider.
 */
package com.lowdragmc.lowdraglib2.editor.project;

import com.lowdragmc.lowdraglib2.editor.resource.Resources;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import org.jetbrains.annotations.NotNull;

/**
 * What an editor works on, saved as one tag.
 */
public interface IProject {
    ProjectType getProjectType();

    Resources getResources();

    CompoundTag serializeProject(@NotNull HolderLookup.Provider lookupProvider);

    void deserializeProject(@NotNull HolderLookup.Provider lookupProvider, @NotNull CompoundTag tag);
}
