package com.lowdragmc.lowdraglib2.editor;

import org.jetbrains.annotations.Nullable;

/**
 * The one clipboard that every view copies to and pastes from.
 */
public class ClipboardManager {
    public static final ClipboardManager INSTANCE = new ClipboardManager();

    @Nullable
    private Object content;

    private ClipboardManager() {
    }

    public void set(@Nullable Object content) {
        this.content = content;
    }

    /**
     * The content when it is of the type, else null.
     */
    @Nullable
    public <T> T get(Class<T> type) {
        return type.isInstance(content) ? type.cast(content) : null;
    }

    public void clear() {
        content = null;
    }
}
