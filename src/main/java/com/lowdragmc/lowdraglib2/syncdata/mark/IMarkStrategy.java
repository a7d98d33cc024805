package com.lowdragmc.lowdraglib2.syncdata.mark;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether values of the classes it takes changed, by a mark taken from the value and
 * compared with it later.
 *
 * @param <T> the values it compares
 * @param <M> its marks
 */
public interface IMarkStrategy<T, M> {
    /** Whether this strategy decides for values of the class. */
    boolean test(Class<?> type);

    @NotNull M obtainManagedMark(@NotNull T value);

    boolean areDifferent(@NotNull M managedMark, @NotNull T value);
}
