package com.lowdragmc.lowdraglib2.gui.ui.layout;

import java.util.function.Function;

import dev.vfyjxf.taffy.style.TaffyStyle;
import org.jetbrains.annotations.Nullable;

/**
 * A layout property by name, with how its value set on an element is read.
 *
 * @param inline the value set on the element, or null when none is
 */
public record LayoutProperty<T>(String name, Function<TaffyStyle, @Nullable T> inline) {
}
