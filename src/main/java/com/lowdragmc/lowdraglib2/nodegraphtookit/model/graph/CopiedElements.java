package com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * Copied nodes with the variables they use, saved with the registries they were saved against.
 */
public record CopiedElements(CompoundTag data, HolderLookup.Provider registries) {
}
