/*
 * Links two port models under its own uid. The constructor takes the input port before the output
 * port and stores both as given, without checking their direction or type.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.wire;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.GraphElementModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.GraphModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;

import java.util.UUID;

import lombok.Getter;

/**
 * A wire carrying the values of an output port into an input port.
 */
@Getter
public class WireModel extends GraphElementModel {
    private final PortModel input;
    private final PortModel output;

    public WireModel(GraphModel graphModel, UUID uid, PortModel input, PortModel output) {
        super(graphModel, uid);
        this.input = input;
        this.output = output;
    }
}
