package com.lowdragmc.lowdraglib2.gui.ui.data;

/**
 * What a text does with a line longer than its box.
 */
public enum TextWrap {
    /** Cut at the box. */
    NONE,
    /** Broken into more lines. */
    WRAP,
    /** Cut at the box, and rolled along while hovered so that all of it passes by. */
    HOVER_ROLL
}
