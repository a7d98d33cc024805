package com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModelBase;

import java.util.List;

/**
 * The nodes and variables of one graph, and the changes made to them since the view last looked.
 */
public interface GraphModel {
    List<NodeModel> getNodeModels();

    List<VariableDeclarationModelBase> getGraphVariableModels();

    GraphChangeDescription getCurrentGraphChangeDescription();
}
