/*
 * An immutable list of tooltip lines, built from plain strings, each made a literal component, or
 * from components. The lines are copied on construction, so later changes to the caller's list do
 * not reach it.
 */
package com.lowdragmc.lowdraglib2.gui.ui.data;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Lines of tooltip text, in the order they are shown.
 */
public final class Tooltips {
    private final List<Component> lines;

    private Tooltips(List<Component> lines) {
        // List.copyOf rejects null lines with a NullPointerException.
        this.lines = List.copyOf(lines);
    }

    public static Tooltips of(String... lines) {
        return new Tooltips(Arrays.stream(lines).map(Component::literal).toList());
    }

    public static Tooltips of(List<Component> lines) {
        return new Tooltips(lines);
    }

    /**
     * The list is unmodifiable.
     */
    public List<Component> asList() {
        return lines;
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    @Override
    public String toString() {
        return lines.toString();
    }
}
