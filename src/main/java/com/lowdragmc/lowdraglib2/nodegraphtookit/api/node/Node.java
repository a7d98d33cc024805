package com.lowdragmc.lowdraglib2.nodegraphtookit.api.node;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of node declared in code: its registry name (saved, so that a paste can rebuild the node),
 * title, group, and the value types of its input and output ports by id, in the order declared.
 */
@Getter
public abstract class Node {
    private final String name;
    private final Component title;
    private final String group;
    private final Map<String, Class<?>> inputs = new LinkedHashMap<>();
    private final Map<String, Class<?>> outputs = new LinkedHashMap<>();
    /** What the item library says of the node under its title; none by default. */
    @Nullable
    @Setter(AccessLevel.PROTECTED)
    private Component description;

    protected Node(String name, Component title, String group) {
        this.name = name;
        this.title = title;
        this.group = group;
    }

    /** Adds the controls of the node's options, if it has any, to its element on the graph. */
    public void createOptionUI(UIElement parent) {
    }

    protected void input(String id, Class<?> type) {
        inputs.put(id, type);
    }

    protected void output(String id, Class<?> type) {
        outputs.put(id, type);
    }
}
