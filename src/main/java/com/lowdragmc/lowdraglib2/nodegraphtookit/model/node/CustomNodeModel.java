/*
 * Wraps a Node declared in code as a graph node. The constructor turns each entry of the node's
 * input and output maps (id to type) into a PortModel owned by this model, the title comes from
 * the node, and saving appends the kind's name after the base fields.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.GraphModel;
import com.mojang.serialization.Codec;

import java.util.UUID;

import lombok.Getter;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.ValueOutput;
import org.joml.Vector2f;

/**
 * A node of a kind declared in code: its title and ports are the {@link Node}'s, and its kind's name is saved.
 */
public class CustomNodeModel extends NodeModel {
    @Getter
    private final Node node;

    public CustomNodeModel(GraphModel graphModel, UUID uid, Vector2f position, Node node) {
        super(graphModel, uid, position);
        this.node = node;
        node.getInputs().forEach((id, type) -> inputsById.put(id, new PortModel(id, type, PortModel.Direction.INPUT, this)));
        node.getOutputs().forEach((id, type) -> outputsById.put(id, new PortModel(id, type, PortModel.Direction.OUTPUT, this)));
    }

    @Override
    public Component getTitle() {
        return node.getTitle();
    }

    @Override
    public void save(ValueOutput output) {
        super.save(output);
        // Reading matches this name against each accepted node kind's name; a saved node with no
        // variable and no matching name is skipped.
        output.store("node", Codec.STRING, node.getName());
    }
}
