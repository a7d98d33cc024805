package com.lowdragmc.lowdraglib2.gui.ui.event;

/**
 * Told of the events of one type on the element it listens on, or inside it.
 */
@FunctionalInterface
public interface UIEventListener {
    void onEvent(UIEvent event);
}
