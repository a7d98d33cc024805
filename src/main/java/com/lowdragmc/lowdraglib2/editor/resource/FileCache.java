package com.lowdragmc.lowdraglib2.editor.resource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Values read from files, each read once however many threads ask for it at the same time.
 * <p>
 * A released value is held only weakly: it is handed out while something else still holds it,
 * and read again from its file once it has been collected; keep holds it again.
 */
final class FileCache<T> {
    private final Map<FilePath, Entry<T>> entries = new ConcurrentHashMap<>();

    /**
     * The cached value, or the one {@code read} gives; a null read is not kept.
     */
    @Nullable
    T get(FilePath path, Function<File, T> read) {
        // The entry takes the file's time before the read, so a file changed during the read is
        // seen as changed by the next scan.
        return entries.computeIfAbsent(path, p -> new Entry<>(p.file().lastModified()))
                .get(() -> read.apply(path.file()));
    }

    /**
     * Holds a value just written to its file.
     */
    void put(FilePath path, T value) {
        var entry = new Entry<T>(path.file().lastModified());
        entry.held = value;
        entries.put(path, entry);
    }

    void remove(FilePath path) {
        entries.remove(path);
    }

    void clear() {
        entries.clear();
    }

    /**
     * Drops every value whose file changed or went away since it was read.
     */
    void dropChanged() {
        entries.forEach((path, entry) -> {
            if (entry.stamp != path.file().lastModified()) {
                entries.remove(path, entry);
            }
        });
    }

    void release(IResourcePath path) {
        var entry = entries.get(path);
        if (entry != null) {
            entry.release();
        }
    }

    void keep(IResourcePath path) {
        var entry = entries.get(path);
        if (entry != null) {
            entry.keep();
        }
    }

    boolean isReleased(IResourcePath path) {
        var entry = entries.get(path);
        return entry != null && entry.isReleased();
    }

    private static final class Entry<T> {
        private final long stamp;
        private T held;
        private WeakReference<T> released;

        private Entry(long stamp) {
            this.stamp = stamp;
        }

        synchronized T get(Supplier<T> read) {
            var value = released == null ? held : released.get();
            if (value == null) {
                released = null;
                value = held = read.get();
            }
            return value;
        }

        synchronized void release() {
            if (held != null) {
                released = new WeakReference<>(held);
                held = null;
            }
        }

        synchronized void keep() {
            if (released != null) {
                held = released.get();
                released = null;
            }
        }

        synchronized boolean isReleased() {
            return released != null && released.get() != null;
        }
    }
}
