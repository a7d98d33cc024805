package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The style properties, found by their names.
 */
public final class PropertyRegistry {
    private static final Map<String, Property<?>> BY_NAME = new HashMap<>();

    public static final Property<Identifier> FONT = register(new Property<>("font", Identifier::parse));
    public static final Property<Float> FONT_SIZE = register(new Property<>("font-size", Float::valueOf));

    private PropertyRegistry() {}

    private static <T> Property<T> register(Property<T> property) {
        BY_NAME.put(property.name, property);
        return property;
    }

    public static Property<?> get(String name) {
        var property = BY_NAME.get(name);
        if (property == null) {
            throw new IllegalArgumentException("Unknown style property: " + name);
        }
        return property;
    }
}
