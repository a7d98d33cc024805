package com.lowdragmc.lowdraglib2.test.noddegraphtoolkit;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;

import java.util.List;
import java.util.function.Supplier;

/**
 * The graph the node-graph tests build their nodes and variables in.
 */
public class TestGraph extends Graph {
    @Override
    public List<Supplier<? extends Node>> getNodeKinds() {
        return List.of(TestAddNode::new);
    }
}
