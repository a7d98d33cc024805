package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * A style property: its name in stylesheets and how a declared value is read.
 */
public class Property<T> {
    public final String name;
    private final Function<String, T> parser;
    /** The value an element has when no style sets one. */
    @Nullable
    public final T defaultValue;

    public Property(String name, Function<String, T> parser) {
        this(name, parser, null);
    }

    public Property(String name, Function<String, T> parser, @Nullable T defaultValue) {
        this.name = name;
        this.parser = parser;
        this.defaultValue = defaultValue;
    }

    public T parse(String value) {
        return parser.apply(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
