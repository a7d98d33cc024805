/*
 * Marks an IContentVersion by its version number alone, so a change counts only when the version
 * differs from the recorded one, whatever the content.
 */
package com.lowdragmc.lowdraglib2.syncdata.mark;

import com.lowdragmc.lowdraglib2.syncdata.IContentVersion;

import org.jetbrains.annotations.NotNull;

/**
 * Handles {@link IContentVersion} values by their version alone.
 */
final class ContentVersionStrategy implements IMarkStrategy<IContentVersion, Long> {
    @Override
    public boolean test(Class<?> type) {
        // Any implementing class or subinterface is accepted.
        return IContentVersion.class.isAssignableFrom(type);
    }

    @Override
    public @NotNull Long obtainManagedMark(@NotNull IContentVersion value) {
        return value.getContentVersion();
    }

    @Override
    public boolean areDifferent(@NotNull Long managedMark, @NotNull IContentVersion value) {
        return managedMark != value.getContentVersion();
    }
}
