package com.lowdragmc.lowdraglib2.syncdata.accessor;

import com.lowdragmc.lowdraglib2.syncdata.IManaged;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A nested managed object: its own storage watches its fields and notices their changes for
 * persistence, and the object changed when any of them did. It is saved and sent as all its
 * managed fields, and loaded in place.
 */
public class ManagedObjectAccessor extends ManagedAccessor<IManaged> {
    /** The object itself, telling it from another; its fields keep their own marks. */
    @Override
    protected Object obtainOwnMark(@NotNull IManaged value) {
        value.getRootStorage().settle();
        return value;
    }

    @Override
    protected boolean isOwnMarkDifferent(@NotNull Object managedMark, @NotNull IManaged value) {
        return managedMark != value || value.getRootStorage().hasChanges();
    }

    @Override
    public @Nullable Object updateMark(@NotNull Object managedMark, @NotNull IManaged value) {
        if (strategyFor(value) != null || managedMark != value) {
            return super.updateMark(managedMark, value);
        }
        // The look takes the fields' new marks, so it is made once.
        return value.getRootStorage().update() ? value : null;
    }

    @Override
    public Tag write(@NotNull IManaged value) {
        return value.getRootStorage().writeFields(false);
    }

    @Override
    public IManaged read(Tag tag, @Nullable IManaged current) {
        current.getRootStorage().readFields((CompoundTag) tag, false);
        return current;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean notifiesItself() {
        return true;
    }
}
