package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * The style properties, found by their names.
 */
public final class PropertyRegistry {
    private static final Map<String, Property<?>> BY_NAME = new HashMap<>();

    public static final Property<Identifier> FONT = register(new Property<>("font", Identifier::parse));
    public static final Property<Float> FONT_SIZE = register(new Property<>("font-size", Float::valueOf, 9f));
    /**
     * Drawn over the element's box under its children; a stylesheet gives a colour, {@code #RRGGBB} or
     * {@code #AARRGGBB}, or {@code empty}.
     */
    public static final Property<IGuiTexture> BACKGROUND = register(new Property<>("background", PropertyRegistry::texture));
    /** Drawn over the element's box above its children, given as a background is. */
    public static final Property<IGuiTexture> OVERLAY = register(new Property<>("overlay", PropertyRegistry::texture));
    /** A tab's background: the base one while it is neither selected nor hovered, the hover one, the selected one. */
    public static final Property<IGuiTexture> BASE_TEXTURE = register(new Property<>("base-texture", PropertyRegistry::texture, IGuiTexture.EMPTY));
    public static final Property<IGuiTexture> HOVER_TEXTURE = register(new Property<>("hover-texture", PropertyRegistry::texture,
            new ColorRectTexture(0x30FFFFFF)));
    public static final Property<IGuiTexture> SELECTED_TEXTURE = register(new Property<>("selected-texture", PropertyRegistry::texture,
            new ColorRectTexture(0x50FFFFFF)));

    private PropertyRegistry() {}

    private static <T> Property<T> register(Property<T> property) {
        BY_NAME.put(property.name, property);
        return property;
    }

    private static IGuiTexture texture(String value) {
        if (value.equals("empty")) return IGuiTexture.EMPTY;
        int color = Integer.parseUnsignedInt(value.substring(1), 16);
        return new ColorRectTexture(value.length() == 7 ? 0xFF000000 | color : color);
    }

    public static Property<?> get(String name) {
        var property = BY_NAME.get(name);
        if (property == null) {
            throw new IllegalArgumentException("Unknown style property: " + name);
        }
        return property;
    }
}
