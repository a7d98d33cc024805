package com.lowdragmc.lowdraglib2.test.noddegraphtoolkit;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * The graph the node-graph tests build their nodes and variables in: Add, four more float operations
 * and a node with a description in the test group, and a float constant in another.
 */
public class TestGraph extends Graph {
    @Override
    public List<Supplier<? extends Node>> getNodeKinds() {
        return List.of(TestAddNode::new, () -> new Operation("test_subtract", "Subtract"),
                () -> new Operation("test_multiply", "Multiply"), () -> new Operation("test_divide", "Divide"),
                () -> new Operation("test_max", "Max"), DescriptionTest::new, FloatConstant::new);
    }

    /** Two float inputs and a float output, in the test group. */
    public static class Operation extends Node {
        public Operation(String name, String title) {
            super(name, Component.literal(title), "test");
            input("a", float.class);
            input("b", float.class);
            output("out", float.class);
        }
    }

    /** A float output, in a group of its own. */
    public static class FloatConstant extends Node {
        public FloatConstant() {
            super("test_float_constant", Component.literal("Float"), "constants");
            output("out", float.class);
        }
    }

    /** No ports, and a description. */
    public static class DescriptionTest extends Node {
        public DescriptionTest() {
            super("test_description", Component.literal("Description Test"), "test");
            setDescription(Component.literal("This node exists to show a description: its title, then this paragraph."));
        }
    }
}
