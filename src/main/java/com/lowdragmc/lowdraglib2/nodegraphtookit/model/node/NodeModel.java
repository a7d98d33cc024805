package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.GraphElementModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.GraphModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.storage.ValueOutput;
import org.joml.Vector2f;

/**
 * A node placed in a graph.
 */
@Getter
public abstract class NodeModel extends GraphElementModel {
    protected final Vector2f position;
    /** The ports by id, in the order declared; none unless the node's kind declares them. */
    protected final Map<String, PortModel> inputsById = new LinkedHashMap<>();
    protected final Map<String, PortModel> outputsById = new LinkedHashMap<>();

    protected NodeModel(GraphModel graphModel, UUID uid, Vector2f position) {
        super(graphModel, uid);
        this.position = new Vector2f(position);
    }

    public abstract Component getTitle();

    /**
     * The lines shown when the title is hovered; the title comes first.
     */
    public Tooltips getTitleTooltips() {
        return Tooltips.of(List.of(getTitle()));
    }

    public void save(ValueOutput output) {
        output.store("uid", UUID_CODEC, uid);
        output.store("position", ExtraCodecs.VECTOR2F, position);
    }
}
