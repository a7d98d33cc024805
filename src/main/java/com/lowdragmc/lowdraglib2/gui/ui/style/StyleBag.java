package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * An element's style: the values set on the element itself, by origin, and the values the
 * {@link StyleEngine} computed for it last.
 */
public class StyleBag {
    private final Map<Property<?>, Map<StyleOrigin, Object>> values = new HashMap<>();
    private final Map<Property<?>, Object> computed = new HashMap<>();

    public void set(Property<?> property, Object value, StyleOrigin origin) {
        values.computeIfAbsent(property, p -> new EnumMap<>(StyleOrigin.class)).put(origin, value);
    }

    Map<Property<?>, Map<StyleOrigin, Object>> getValues() {
        return values;
    }

    void setComputed(Map<Property<?>, Object> values) {
        computed.clear();
        computed.putAll(values);
    }

    /**
     * The value as known now: the one the last style calculation gave, else the one set on the element
     * at the highest origin, else the property's default.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValueImmediate(Property<T> property) {
        if (computed.containsKey(property)) return (T) computed.get(property);
        var own = values.get(property);
        return own == null || own.isEmpty() ? property.defaultValue
                : (T) own.entrySet().stream().max(Comparator.comparingInt(entry -> entry.getKey().priority)).orElseThrow().getValue();
    }

    /** The value the last style calculation gave the property, or null when nothing applied. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getComputed(Property<T> property) {
        return (T) computed.get(property);
    }
}
