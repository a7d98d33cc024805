/*
 * Serializes a ValueIOSerializable through a TagValueOutput into a compound tag, and deserializes
 * it from a TagValueInput into the existing instance, so the field keeps the same object. The own
 * mark is that compound, rebuilt and compared by equals on every check. strategyFor reaches the
 * registered strategies only while readsOwnWay is false.
 */
package com.lowdragmc.lowdraglib2.syncdata.accessor.readonly;

import com.lowdragmc.lowdraglib2.syncdata.accessor.ManagedAccessor;
import com.lowdragmc.lowdraglib2.syncdata.mark.IMarkStrategy;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link ValueIOSerializable} held in place and loaded into, never replaced. Without a strategy
 * for its class, its mark is what {@link #readReadOnlyValue} reads; a subclass that reads it its
 * own way is always asked, strategy or not.
 */
public class ValueIOSerializableReadOnlyAccessor extends ManagedAccessor<ValueIOSerializable> {
    /**
     * Evaluated at construction against getClass(), so each subclass gets its answer once rather
     * than on every check.
     */
    private final boolean readsOwnWay = !MarkStrategies.isDeclaredBy(getClass(), ValueIOSerializableReadOnlyAccessor.class,
            "readReadOnlyValue", DynamicOps.class, ValueIOSerializable.class);

    /** The value's saved form, in the given format. */
    public <T> T readReadOnlyValue(DynamicOps<T> op, @NotNull ValueIOSerializable value) {
        return NbtOps.INSTANCE.convertTo(op, write(value));
    }

    @Override
    protected @Nullable IMarkStrategy<?, ?> strategyFor(@NotNull ValueIOSerializable value) {
        return readsOwnWay ? null : super.strategyFor(value);
    }

    @Override
    protected Object obtainOwnMark(@NotNull ValueIOSerializable value) {
        return readReadOnlyValue(NbtOps.INSTANCE, value);
    }

    @Override
    protected boolean isOwnMarkDifferent(@NotNull Object managedMark, @NotNull ValueIOSerializable value) {
        // The compound is built again for each comparison, so the cost grows with the value's
        // saved size.
        return !managedMark.equals(readReadOnlyValue(NbtOps.INSTANCE, value));
    }

    @Override
    public Tag write(@NotNull ValueIOSerializable value) {
        // Problems found while writing are dropped through ProblemReporter.DISCARDING.
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, RegistryAccess.EMPTY);
        value.serialize(output);
        return output.buildResult();
    }

    @Override
    public ValueIOSerializable read(Tag tag, @Nullable ValueIOSerializable current) {
        // The tag must be a CompoundTag, as write produces, and current must already exist;
        // readElement constructs one when an element is missing.
        current.deserialize(TagValueInput.create(ProblemReporter.DISCARDING, RegistryAccess.EMPTY, (CompoundTag) tag));
        return current;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
