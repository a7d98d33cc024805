package com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.CustomGraphModelImpl;

/**
 * A kind of node graph; each instance holds the model of its nodes and variables.
 */
public abstract class Graph {
    public final CustomGraphModelImpl graphModel = new CustomGraphModelImpl();
}
