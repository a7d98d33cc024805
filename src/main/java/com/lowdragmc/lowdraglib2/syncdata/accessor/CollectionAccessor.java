package com.lowdragmc.lowdraglib2.syncdata.accessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list or set, saved as a list of its elements, null ones included. Its mark holds one mark per
 * element, so an element changed in place is noticed. It is loaded in place, each element into
 * the one at its index where it is loaded in place too.
 */
public class CollectionAccessor extends ManagedAccessor<Collection<Object>> {
    private final Class<?> collectionType;
    private final Class<?> elementType;
    private final ManagedAccessor<Object> element;

    public CollectionAccessor(Class<?> collectionType, Class<?> elementType, ManagedAccessor<Object> element) {
        this.collectionType = collectionType;
        this.elementType = elementType;
        this.element = element;
    }

    @Override
    protected Object obtainOwnMark(@NotNull Collection<Object> value) {
        var marks = new ArrayList<>(value.size());
        value.forEach(item -> marks.add(element.markOrNull(item)));
        return marks;
    }

    @Override
    protected boolean isOwnMarkDifferent(@NotNull Object managedMark, @NotNull Collection<Object> value) {
        if (!(managedMark instanceof List<?> marks) || marks.size() != value.size()) {
            return true;
        }
        int index = 0;
        for (var item : value) {
            if (element.areDifferentOrNull(marks.get(index++), item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Tag write(@NotNull Collection<Object> value) {
        var list = new ListTag();
        value.forEach(item -> list.add(element.writeOrNull(item)));
        return list;
    }

    @Override
    public Collection<Object> read(Tag tag, @Nullable Collection<Object> current) {
        var old = current == null ? List.of() : new ArrayList<>(current);
        var result = current != null ? current : Set.class.isAssignableFrom(collectionType) ? new LinkedHashSet<>() : new ArrayList<>();
        result.clear();
        var list = (ListTag) tag;
        for (int i = 0; i < list.size(); i++) {
            result.add(element.readElement(elementType, list.get(i), i < old.size() ? old.get(i) : null));
        }
        return result;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }
}
