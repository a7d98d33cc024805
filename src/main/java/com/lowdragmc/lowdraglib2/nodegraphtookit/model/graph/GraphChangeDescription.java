package com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.GraphElementModel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

/**
 * The models created or changed since the last {@link #clear()}, by uid, so that a view rebuilds only those.
 */
public class GraphChangeDescription {
    @Getter
    private final Map<UUID, GraphElementModel> changedModels = new LinkedHashMap<>();

    public void addChangedModel(GraphElementModel model) {
        changedModels.put(model.getUid(), model);
    }

    public void clear() {
        changedModels.clear();
    }
}
