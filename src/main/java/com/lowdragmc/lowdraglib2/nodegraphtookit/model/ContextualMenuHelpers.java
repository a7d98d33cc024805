package com.lowdragmc.lowdraglib2.nodegraphtookit.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The entries of a graph view's context menu.
 */
public final class ContextualMenuHelpers {
    public static final MenuItem PASTE_ITEM = new MenuItem("graph.paste");
    public static final MenuItem AUTO_LAYOUT_ITEM = new MenuItem("graph.auto_layout");

    private ContextualMenuHelpers() {}

    /** An entry, named by the translation key of its label. */
    @Getter
    @RequiredArgsConstructor
    public static final class MenuItem {
        private final String name;
    }
}
