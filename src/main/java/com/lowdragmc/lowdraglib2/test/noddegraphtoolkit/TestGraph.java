package com.lowdragmc.lowdraglib2.test.noddegraphtoolkit;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;

/**
 * The graph the node-graph tests build their nodes and variables in.
 */
public class TestGraph extends Graph {
}
