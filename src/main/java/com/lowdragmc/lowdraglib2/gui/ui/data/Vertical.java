package com.lowdragmc.lowdraglib2.gui.ui.data;

/**
 * Where something sits between the top and the bottom of its box.
 */
public enum Vertical {
    TOP,
    CENTER,
    BOTTOM
}
