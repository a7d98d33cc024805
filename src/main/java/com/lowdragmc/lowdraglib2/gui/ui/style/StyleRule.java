package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.Map;

/**
 * One rule of a stylesheet: the elements its selector matches get its declared values.
 */
public record StyleRule(Selector selector, Map<Property<?>, Object> declarations) {
}
