package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;

import lombok.Getter;

/**
 * A kind of node in the item library, searched by its registry name.
 */
public class NodeModelLibraryItem extends ItemLibraryItem {
    @Getter
    private final Node node;

    public NodeModelLibraryItem(Node node) {
        super(node.getTitle(), node.getName());
        this.node = node;
    }

    public String getGroup() {
        return node.getGroup();
    }
}
