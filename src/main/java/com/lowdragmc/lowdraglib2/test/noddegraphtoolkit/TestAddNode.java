package com.lowdragmc.lowdraglib2.test.noddegraphtoolkit;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;

import net.minecraft.network.chat.Component;

/**
 * The node the node-graph tests place and wire: titled Add, a float input {@code in1} and a float output {@code out}.
 */
public class TestAddNode extends Node {
    public TestAddNode() {
        super("test_add", Component.literal("Add"), "test");
        input("in1", float.class);
        output("out", float.class);
    }
}
