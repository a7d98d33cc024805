package com.lowdragmc.lowdraglib2.nodegraphtookit.model;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.GraphModel;
import com.mojang.serialization.Codec;

import java.util.UUID;

import lombok.Getter;

/**
 * Something that belongs to one graph model and is known there by its uid.
 */
public abstract class GraphElementModel {
    public static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    protected final GraphModel graphModel;
    @Getter
    protected final UUID uid;

    protected GraphElementModel(GraphModel graphModel, UUID uid) {
        this.graphModel = graphModel;
        this.uid = uid;
    }
}
