package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.layout;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.CustomGraphModelImpl;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;

import java.util.HashMap;

import lombok.Getter;
import org.joml.Vector2f;

/**
 * A way to place a graph's nodes anew, offered to the user by its translation key.
 */
public enum GraphLayoutAlgorithm {
    /**
     * Each node's layer is the longest wire path feeding it; one column a layer, left to right along
     * the wires, its nodes stacked in the graph's order.
     */
    LAYERED("graph.auto_layout.layered") {
        @Override
        public void apply(CustomGraphModelImpl model) {
            var nodes = model.getNodeModels();
            var layers = new HashMap<NodeModel, Integer>();
            nodes.forEach(node -> layers.put(node, 0));
            // A longest path has fewer wires than there are nodes; a cycle stops at that bound.
            for (int pass = 0; pass < nodes.size(); pass++) {
                var changed = false;
                for (var wire : model.getWireModels()) {
                    var fed = wire.getInput().getNodeModel();
                    var layer = layers.get(wire.getOutput().getNodeModel()) + 1;
                    if (layer > layers.get(fed)) {
                        layers.put(fed, layer);
                        changed = true;
                    }
                }
                if (!changed) {
                    break;
                }
            }
            var columns = new HashMap<Integer, Integer>();
            for (var node : nodes) {
                int layer = layers.get(node);
                int row = columns.merge(layer, 1, Integer::sum) - 1;
                var target = new Vector2f(layer * COLUMN_SPACING, row * ROW_SPACING);
                if (!node.getPosition().equals(target)) {
                    node.getPosition().set(target);
                    model.getCurrentGraphChangeDescription().addChangedModel(node);
                }
            }
        }
    };

    private static final float COLUMN_SPACING = 200;
    private static final float ROW_SPACING = 100;

    @Getter
    private final String translationKey;

    GraphLayoutAlgorithm(String translationKey) {
        this.translationKey = translationKey;
    }

    /**
     * Moves the model's nodes and marks those moved changed.
     */
    public abstract void apply(CustomGraphModelImpl model);
}
