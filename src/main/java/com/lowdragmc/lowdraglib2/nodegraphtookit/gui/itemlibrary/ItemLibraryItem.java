package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary;

import lombok.Getter;
import net.minecraft.network.chat.Component;

/**
 * An entry of the item library: a node, or a group of them, with the name it is shown under and the
 * name it is searched by.
 */
@Getter
public class ItemLibraryItem {
    private final Component name;
    private final String searchableName;

    public ItemLibraryItem(Component name, String searchableName) {
        this.name = name;
        this.searchableName = searchableName;
    }
}
