package com.lowdragmc.lowdraglib2.syncdata.accessor;

import com.lowdragmc.lowdraglib2.syncdata.mark.IMarkStrategy;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;

import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads, writes and watches one kind of managed value. A value is watched by a mark taken from it
 * and compared with it later: the mark of the strategy registered for its class if there is one,
 * else the accessor's own.
 */
public abstract class ManagedAccessor<T> {
    /** The mark of a null value. */
    private static final Object NULL = new Object();

    /** A strategy's mark, kept with the strategy so that a mark of another kind counts as a change. */
    private record StrategyMark(IMarkStrategy<?, ?> strategy, Object mark) {}

    /** The strategy deciding for the value, or null when the accessor's own marks do. */
    protected @Nullable IMarkStrategy<?, ?> strategyFor(@NotNull T value) {
        return MarkStrategies.find(value.getClass());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object obtainManagedMark(@NotNull T value) {
        var strategy = (IMarkStrategy) strategyFor(value);
        return strategy != null ? new StrategyMark(strategy, strategy.obtainManagedMark(value)) : obtainOwnMark(value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean areDifferent(@NotNull Object managedMark, @NotNull T value) {
        var strategy = (IMarkStrategy) strategyFor(value);
        if (strategy != null) {
            return !(managedMark instanceof StrategyMark mark && mark.strategy == strategy) || strategy.areDifferent(mark.mark, value);
        }
        return managedMark instanceof StrategyMark || isOwnMarkDifferent(managedMark, value);
    }

    /** A new mark when the value differs from the mark, else null. */
    public @Nullable Object updateMark(@NotNull Object managedMark, @NotNull T value) {
        return areDifferent(managedMark, value) ? obtainManagedMark(value) : null;
    }

    protected abstract Object obtainOwnMark(@NotNull T value);

    protected abstract boolean isOwnMarkDifferent(@NotNull Object managedMark, @NotNull T value);

    /** The value as it is saved and sent. */
    public abstract Tag write(@NotNull T value);

    /** The value read back from what {@link #write} gave; a read-only accessor loads it into current. */
    public abstract T read(Tag tag, @Nullable T current);

    /** Whether values are loaded in place, so that a missing one has to be made first. */
    public boolean isReadOnly() {
        return false;
    }

    /** Whether a change that keeps the mark the same object is noticed for persistence by the value itself. */
    public boolean notifiesItself() {
        return false;
    }

    public Object markOrNull(@Nullable T value) {
        return value == null ? NULL : obtainManagedMark(value);
    }

    public boolean areDifferentOrNull(Object managedMark, @Nullable T value) {
        return value == null ? managedMark != NULL : managedMark == NULL || areDifferent(managedMark, value);
    }

    public @Nullable Object updateMarkOrNull(Object managedMark, @Nullable T value) {
        if (value == null) {
            return managedMark == NULL ? null : NULL;
        }
        return managedMark == NULL ? obtainManagedMark(value) : updateMark(managedMark, value);
    }

    /**
     * Null is written as a list of the empty tag alone, which no NBT value is (lists of the empty tag
     * are empty), so that a value written as the empty tag reads back as itself.
     */
    public Tag writeOrNull(@Nullable T value) {
        return value == null ? nullTag() : write(value);
    }

    public @Nullable T readOrNull(Tag tag, @Nullable T current) {
        return nullTag().equals(tag) ? null : read(tag, current);
    }

    private static ListTag nullTag() {
        var tag = new ListTag();
        tag.add(EndTag.INSTANCE);
        return tag;
    }

    /**
     * An element of a collection read back, made first if it is loaded in place; an element that
     * fails to load is null, and the others keep their values.
     */
    @SuppressWarnings("unchecked")
    public @Nullable T readElement(Class<?> type, Tag tag, @Nullable T current) {
        try {
            if (current == null && isReadOnly() && !nullTag().equals(tag)) {
                var constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                current = (T) constructor.newInstance();
            }
            return readOrNull(tag, current);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
