package com.lowdragmc.lowdraglib2.editor.ui.resource;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * Which keys of a grid are selected, with the primary one (the one last picked) and the anchor a Shift range runs
 * from. A plain pick selects the key alone; Ctrl toggles it; either anchors there. Shift selects the range from the
 * anchor to the key in the grid's order, either way, and keeps the anchor; with Ctrl too the range is added to what
 * is selected.
 */
public class GridSelection<K> {
    /** The grid's keys in the order they are shown. */
    private final Supplier<List<K>> order;
    private final Set<K> selected = new LinkedHashSet<>();
    @Getter
    @Nullable
    private K primary;
    @Nullable
    private K anchor;

    public GridSelection(Supplier<List<K>> order) {
        this.order = order;
    }

    public Set<K> getSelected() {
        return Collections.unmodifiableSet(selected);
    }

    public boolean isSelected(K key) {
        return selected.contains(key);
    }

    /** The selected keys in the grid's order. */
    public List<K> inOrder() {
        return order.get().stream().filter(selected::contains).toList();
    }

    public void pick(K key, boolean ctrl, boolean shift) {
        var keys = order.get();
        int from = anchor == null ? -1 : keys.indexOf(anchor);
        int to = keys.indexOf(key);
        if (shift && from >= 0 && to >= 0) {
            if (!ctrl) selected.clear();
            selected.addAll(keys.subList(Math.min(from, to), Math.max(from, to) + 1));
            primary = key;
            return;
        }
        if (!ctrl) {
            selected.clear();
            selected.add(key);
        } else if (!selected.remove(key)) {
            selected.add(key);
        }
        anchor = key;
        primary = selected.contains(key) ? key : selected.stream().reduce((first, second) -> second).orElse(null);
    }

    /** Selects exactly these keys, as the grid orders them; the first is the primary and the anchor. */
    public void set(Collection<K> keys) {
        selected.clear();
        order.get().stream().filter(keys::contains).forEach(selected::add);
        primary = anchor = selected.stream().findFirst().orElse(null);
    }

    /** Drops the keys the grid no longer shows. */
    public void retainShown() {
        var keys = order.get();
        selected.retainAll(keys);
        if (primary != null && !keys.contains(primary)) primary = null;
        if (anchor != null && !keys.contains(anchor)) anchor = null;
    }
}
