package com.lowdragmc.lowdraglib2.gui;

/**
 * The mod's named colours (ARGB); a {@code T_} colour is the see-through form of the one it names.
 */
public enum ColorPattern {
    LIGHT_BLUE(0xFF55AAFF),
    T_LIGHT_BLUE(0x4055AAFF);

    public final int color;

    ColorPattern(int color) {
        this.color = color;
    }
}
