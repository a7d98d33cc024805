/*
 * Hands every per-element step to the component accessor, using its null-aware variants so that
 * null elements of object arrays survive the round trip. The array itself adds only the length
 * check and the walk by index.
 */
package com.lowdragmc.lowdraglib2.syncdata.accessor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An array, saved as a list of its elements and marked one element at a time. It is loaded in
 * place while its length stays, else replaced.
 */
public class ArrayAccessor extends ManagedAccessor<Object> {
    /**
     * Used to allocate a replacement array and to construct missing elements that load in place.
     */
    private final Class<?> componentType;
    private final ManagedAccessor<Object> element;

    public ArrayAccessor(Class<?> componentType, ManagedAccessor<Object> element) {
        this.componentType = componentType;
        this.element = element;
    }

    @Override
    protected Object obtainOwnMark(@NotNull Object value) {
        var marks = new ArrayList<>();
        for (int i = 0; i < Array.getLength(value); i++) {
            marks.add(element.markOrNull(Array.get(value, i)));
        }
        return marks;
    }

    @Override
    protected boolean isOwnMarkDifferent(@NotNull Object managedMark, @NotNull Object value) {
        // A change of length counts as a change on its own, before any element is compared.
        if (!(managedMark instanceof List<?> marks) || marks.size() != Array.getLength(value)) {
            return true;
        }
        for (int i = 0; i < marks.size(); i++) {
            if (element.areDifferentOrNull(marks.get(i), Array.get(value, i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Tag write(@NotNull Object value) {
        var list = new ListTag();
        for (int i = 0; i < Array.getLength(value); i++) {
            list.add(element.writeOrNull(Array.get(value, i)));
        }
        return list;
    }

    @Override
    public Object read(Tag tag, @Nullable Object current) {
        var list = (ListTag) tag;
        var result = current != null && Array.getLength(current) == list.size() ? current : Array.newInstance(componentType, list.size());
        for (int i = 0; i < list.size(); i++) {
            // Old elements come from current even when a new array is allocated. With a current
            // array of length 3 and a stored list of 5, elements 0 to 2 still load into the
            // existing objects, and elements 3 and 4 start from null.
            var old = current != null && i < Array.getLength(current) ? Array.get(current, i) : null;
            var item = element.readElement(componentType, list.get(i), old);
            // A primitive element that fails to load keeps its value.
            if (item != null || !componentType.isPrimitive()) {
                Array.set(result, i, item);
            }
        }
        return result;
    }
}
