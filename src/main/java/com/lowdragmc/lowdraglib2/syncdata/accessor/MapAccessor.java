/*
 * Handles a Map field by pairing a key accessor with a value accessor. Marks are flattened as key,
 * value, key, value in iteration order, so the comparison needs the map to iterate its entries in
 * the same order when the mark is taken and when it is checked. On load the map is cleared and
 * refilled, and each value is read into the one previously held under an equal key.
 */
package com.lowdragmc.lowdraglib2.syncdata.accessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A map, saved as a list of [key, value] pairs and marked one pair at a time. It is loaded in
 * place, each value into the one under its key where it is loaded in place too.
 */
public class MapAccessor extends ManagedAccessor<Map<Object, Object>> {
    private final Class<?> keyType;
    private final ManagedAccessor<Object> key;
    private final Class<?> valueType;
    private final ManagedAccessor<Object> value;

    public MapAccessor(Class<?> keyType, ManagedAccessor<Object> key, Class<?> valueType, ManagedAccessor<Object> value) {
        this.keyType = keyType;
        this.key = key;
        this.valueType = valueType;
        this.value = value;
    }

    @Override
    protected Object obtainOwnMark(@NotNull Map<Object, Object> map) {
        // Two marks are kept per entry: a map of 3 entries gives a list of 6, which the size check
        // compares against map.size() * 2.
        var marks = new ArrayList<>(map.size() * 2);
        map.forEach((k, v) -> {
            marks.add(key.markOrNull(k));
            marks.add(value.markOrNull(v));
        });
        return marks;
    }

    @Override
    protected boolean isOwnMarkDifferent(@NotNull Object managedMark, @NotNull Map<Object, Object> map) {
        if (!(managedMark instanceof List<?> marks) || marks.size() != map.size() * 2) {
            return true;
        }
        int index = 0;
        for (var entry : map.entrySet()) {
            if (key.areDifferentOrNull(marks.get(index++), entry.getKey()) || value.areDifferentOrNull(marks.get(index++), entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Tag write(@NotNull Map<Object, Object> map) {
        var list = new ListTag();
        map.forEach((k, v) -> {
            var pair = new ListTag();
            pair.add(key.writeOrNull(k));
            pair.add(value.writeOrNull(v));
            list.add(pair);
        });
        return list;
    }

    @Override
    public Map<Object, Object> read(Tag tag, @Nullable Map<Object, Object> current) {
        // The old values are copied before clear so that they can still be found by key while
        // result is refilled.
        var old = current == null ? Map.of() : new HashMap<>(current);
        var result = current != null ? current : new HashMap<>();
        result.clear();
        for (var entry : (ListTag) tag) {
            var pair = (ListTag) entry;
            // Keys always load from null, so a key that loads in place is constructed fresh. A key
            // that fails to load becomes null, and its value is stored under null.
            var k = key.readElement(keyType, pair.get(0), null);
            result.put(k, value.readElement(valueType, pair.get(1), old.get(k)));
        }
        return result;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
