package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

import lombok.Getter;

/**
 * An input or output of a node, known on it by its id, carrying values of one type.
 */
@Getter
public class PortModel {
    private final String id;
    private final Class<?> type;
    private final Direction direction;
    private final NodeModel nodeModel;

    public PortModel(String id, Class<?> type, Direction direction, NodeModel nodeModel) {
        this.id = id;
        this.type = type;
        this.direction = direction;
        this.nodeModel = nodeModel;
    }

    public enum Direction {
        INPUT, OUTPUT
    }
}
