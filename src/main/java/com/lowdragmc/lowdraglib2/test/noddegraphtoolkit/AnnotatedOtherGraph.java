package com.lowdragmc.lowdraglib2.test.noddegraphtoolkit;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;

import java.util.List;
import java.util.function.Supplier;

/**
 * A graph that accepts none of {@link TestGraph}'s nodes.
 */
public class AnnotatedOtherGraph extends Graph {
    @Override
    public List<Supplier<? extends Node>> getNodeKinds() {
        return List.of();
    }
}
