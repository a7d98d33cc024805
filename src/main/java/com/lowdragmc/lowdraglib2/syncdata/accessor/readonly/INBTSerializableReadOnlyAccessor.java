/*
 * Saves an INBTSerializable with serializeNBT and loads it back with deserializeNBT into the
 * existing instance. Its own mark is the saved tag, serialized again on every check and compared
 * by equals. A registered mark strategy is consulted instead only while readsOwnWay is false.
 */
package com.lowdragmc.lowdraglib2.syncdata.accessor.readonly;

import com.lowdragmc.lowdraglib2.syncdata.accessor.ManagedAccessor;
import com.lowdragmc.lowdraglib2.syncdata.mark.IMarkStrategy;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An {@link INBTSerializable} held in place and loaded into, never replaced; marked as
 * {@link ValueIOSerializableReadOnlyAccessor} marks its values.
 */
public class INBTSerializableReadOnlyAccessor extends ManagedAccessor<INBTSerializable<?>> {
    /**
     * Fixed once at construction from the runtime class; when true, strategyFor returns null and
     * the own marks always decide.
     */
    private final boolean readsOwnWay = !MarkStrategies.isDeclaredBy(getClass(), INBTSerializableReadOnlyAccessor.class,
            "readReadOnlyValue", DynamicOps.class, INBTSerializable.class);

    /** The value's saved tag, in the given format. */
    public <T> T readReadOnlyValue(DynamicOps<T> op, @NotNull INBTSerializable<?> value) {
        // Own marks pass NbtOps here, so the mark is the value's NBT form.
        return NbtOps.INSTANCE.convertTo(op, write(value));
    }

    @Override
    protected @Nullable IMarkStrategy<?, ?> strategyFor(@NotNull INBTSerializable<?> value) {
        return readsOwnWay ? null : super.strategyFor(value);
    }

    @Override
    protected Object obtainOwnMark(@NotNull INBTSerializable<?> value) {
        return readReadOnlyValue(NbtOps.INSTANCE, value);
    }

    @Override
    protected boolean isOwnMarkDifferent(@NotNull Object managedMark, @NotNull INBTSerializable<?> value) {
        return !managedMark.equals(readReadOnlyValue(NbtOps.INSTANCE, value));
    }

    @Override
    public Tag write(@NotNull INBTSerializable<?> value) {
        // RegistryAccess.EMPTY is passed both when saving and when loading, so no registry lookups
        // are provided to the value.
        return value.serializeNBT(RegistryAccess.EMPTY);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public INBTSerializable<?> read(Tag tag, @Nullable INBTSerializable<?> current) {
        ((INBTSerializable) current).deserializeNBT(RegistryAccess.EMPTY, tag);
        return current;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
