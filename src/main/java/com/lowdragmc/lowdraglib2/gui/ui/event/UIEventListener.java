package com.lowdragmc.lowdraglib2.gui.ui.event;

/**
 * Told of an element's events of the type it listens to.
 */
@FunctionalInterface
public interface UIEventListener {
    void onEvent(UIEvent event);
}
