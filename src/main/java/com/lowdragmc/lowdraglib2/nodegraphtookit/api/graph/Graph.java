package com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.CustomGraphModelImpl;

import java.util.List;
import java.util.function.Supplier;

/**
 * A kind of node graph; each instance holds the model of its nodes and variables.
 */
public abstract class Graph {
    public final CustomGraphModelImpl graphModel = new CustomGraphModelImpl(this);

    /**
     * The kinds of node this graph accepts, each made anew by its supplier.
     */
    public abstract List<Supplier<? extends Node>> getNodeKinds();
}
