package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.function.Function;

/**
 * A style property: its name in stylesheets and how a declared value is read.
 */
public class Property<T> {
    public final String name;
    private final Function<String, T> parser;

    public Property(String name, Function<String, T> parser) {
        this.name = name;
        this.parser = parser;
    }

    public T parse(String value) {
        return parser.apply(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
