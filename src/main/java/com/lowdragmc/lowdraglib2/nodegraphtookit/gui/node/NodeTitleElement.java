package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;

/**
 * A node's title row: its name label, whose tooltips are the node's title tooltips.
 */
public class NodeTitleElement extends UIElement {
    private final TextElement label = new TextElement();

    public NodeTitleElement() {
        label.addClass("__node-title__");
        layout(layout -> layout.paddingAll(3));
        addChild(label);
    }

    /** Shows the node's title and title tooltips as they are now. */
    public void refresh(NodeModel node) {
        label.setText(node.getTitle());
        label.getStyle().tooltips(node.getTitleTooltips());
    }
}
