package com.lowdragmc.lowdraglib2.syncdata;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A managed object saved with the world: its persisted fields go in the "managed" compound, and
 * what it saves by hand beside them.
 */
public interface IPersistedHolder extends IManaged {
    String MANAGED_KEY = "managed";
    /** Where custom data sat, inside the managed compound, in saves made before it moved beside it. */
    String LEGACY_CUSTOM_KEY = "custom";

    default void saveManagedPersistentData(HolderLookup.Provider provider, CompoundTag tag, boolean forDrop) {
        var managed = getRootStorage().writeFields(true);
        if (!managed.isEmpty()) {
            tag.put(MANAGED_KEY, managed);
        }
        saveCustomPersistedData(provider, tag, forDrop);
    }

    default void loadManagedPersistentData(HolderLookup.Provider provider, CompoundTag tag) {
        var managed = tag.getCompoundOrEmpty(MANAGED_KEY);
        getRootStorage().readFields(managed, true);
        loadCustomPersistedData(provider, managed.getCompound(LEGACY_CUSTOM_KEY).orElse(tag));
    }

    default void saveManagedPersistentData(ValueOutput output, boolean forDrop) {
        var managed = getRootStorage().writeFields(true);
        if (!managed.isEmpty()) {
            output.store(MANAGED_KEY, CompoundTag.CODEC, managed);
        }
    }

    default void loadManagedPersistentData(ValueInput input) {
        input.read(MANAGED_KEY, CompoundTag.CODEC).ifPresent(managed -> getRootStorage().readFields(managed, true));
    }

    /** Saves what the managed fields do not hold, into the holder's own tag. */
    default void saveCustomPersistedData(HolderLookup.Provider provider, CompoundTag tag, boolean forDrop) {
    }

    default void loadCustomPersistedData(HolderLookup.Provider provider, CompoundTag tag) {
    }
}
