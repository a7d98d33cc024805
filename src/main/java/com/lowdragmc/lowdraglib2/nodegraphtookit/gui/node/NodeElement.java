/*
 * Builds the canvas element for one node model: the port rows and option controls are made once,
 * in the constructor, and later changes reach it only through refresh, which the graph view calls
 * when the model is reported changed.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.CustomNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import lombok.Getter;
import net.minecraft.network.chat.Component;

/**
 * A node on the canvas, at its model's position: its title, a row for each input and output port, then
 * the controls of its options.
 */
public class NodeElement extends UIElement {
    @Getter
    private final NodeModel nodeModel;
    private final NodeTitleElement title = new NodeTitleElement();

    public NodeElement(NodeModel nodeModel) {
        this.nodeModel = nodeModel;
        addClass("__node-element__");
        layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).flexDirection(FlexDirection.COLUMN));
        addChild(title);
        // Rows are labelled by port id and made only here, so refresh adds no row for a port the
        // model gains later.
        nodeModel.getInputsById().keySet().forEach(id -> addChild(new TextElement().setText(Component.literal(id))));
        nodeModel.getOutputsById().keySet().forEach(id -> addChild(new TextElement().setText(Component.literal(id))));
        // Option controls come from the declared Node, which only a custom node model exposes
        // here, and they follow the port rows.
        if (nodeModel instanceof CustomNodeModel custom) {
            custom.getNode().createOptionUI(this);
        }
        // Places the element and fills its title before the first update.
        refresh();
    }

    @Override
    public String getElementName() {
        return "node";
    }

    /** Follows the model's position and title. */
    public void refresh() {
        // The position is read anew on each call, so a layout that sets the model's vector in
        // place, as the layered algorithm does, shows on the next refresh.
        layout(layout -> layout.left(nodeModel.getPosition().x).top(nodeModel.getPosition().y));
        title.refresh(nodeModel);
    }
}
