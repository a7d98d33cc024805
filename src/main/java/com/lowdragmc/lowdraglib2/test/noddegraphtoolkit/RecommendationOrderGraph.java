package com.lowdragmc.lowdraglib2.test.noddegraphtoolkit;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * A source of floats and four nodes taking its values, one of each tier of fit: a float or an Object
 * input, in the source's group or another.
 */
public class RecommendationOrderGraph extends Graph {
    @Override
    public List<Supplier<? extends Node>> getNodeKinds() {
        return List.of(Source::new,
                () -> new Target("rec_order_other_group_object", "rec_order_other", Object.class),
                () -> new Target("rec_order_same_group_object", "rec_order", Object.class),
                () -> new Target("rec_order_other_group_float", "rec_order_other", float.class),
                () -> new Target("rec_order_same_group_float", "rec_order", float.class));
    }

    /** A float output {@code out}, and no input. */
    public static class Source extends Node {
        public Source() {
            super("rec_order_source", Component.literal("Source"), "rec_order");
            output("out", float.class);
        }
    }

    /** One input {@code in} of the type. */
    public static class Target extends Node {
        public Target(String name, String group, Class<?> type) {
            super(name, Component.literal(name), group);
            input("in", type);
        }
    }
}
