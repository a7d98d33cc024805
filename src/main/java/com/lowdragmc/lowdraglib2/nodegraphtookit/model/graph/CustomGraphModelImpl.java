package com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.variable.VariableKind;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.GraphElementModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.VariableNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModelBase;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.Getter;
import net.minecraft.core.HolderLookup;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;

/**
 * The model of a graph defined in code: its variables and the nodes placed in it, saved and
 * loaded through value output and input, copied and pasted between graphs.
 */
@Getter
public class CustomGraphModelImpl implements GraphModel {
    private final List<NodeModel> nodeModels = new ArrayList<>();
    private final List<VariableDeclarationModelBase> graphVariableModels = new ArrayList<>();
    private final GraphChangeDescription currentGraphChangeDescription = new GraphChangeDescription();

    public <T> VariableDeclarationModelBase createVariable(String name, Class<T> type, @Nullable T value, VariableKind kind) {
        return addVariable(new VariableDeclarationModel(this, UUID.randomUUID(), name, type, value, kind));
    }

    private VariableDeclarationModelBase addVariable(VariableDeclarationModelBase variable) {
        graphVariableModels.add(variable);
        currentGraphChangeDescription.addChangedModel(variable);
        return variable;
    }

    /**
     * Places a node reading the variable; a null uid gives the node a new one. The initializer, if
     * any, runs before the node joins the graph.
     */
    public VariableNodeModel createVariableNode(VariableDeclarationModelBase variable, Vector2f position,
                                                @Nullable UUID uid, @Nullable Consumer<VariableNodeModel> initializer) {
        var node = new VariableNodeModel(this, uid == null ? UUID.randomUUID() : uid, position, variable);
        if (initializer != null) {
            initializer.accept(node);
        }
        nodeModels.add(node);
        currentGraphChangeDescription.addChangedModel(node);
        return node;
    }

    public void serialize(ValueOutput output) {
        write(output, graphVariableModels, nodeModels);
    }

    /**
     * Replaces this graph's variables and nodes with the saved ones.
     */
    public void deserialize(ValueInput input) {
        graphVariableModels.clear();
        nodeModels.clear();
        read(input, null);
    }

    /**
     * Saves the nodes with the variables they read, for {@link #pasteElements} into this or another graph.
     */
    public CopiedElements copyElements(List<? extends NodeModel> nodes, HolderLookup.Provider registries) {
        var variables = new LinkedHashSet<VariableDeclarationModelBase>();
        for (var node : nodes) {
            if (node instanceof VariableNodeModel variableNode) {
                variables.add(variableNode.getVariableDeclarationModel());
            }
        }
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        write(output, variables, nodes);
        return new CopiedElements(output.buildResult(), registries);
    }

    /**
     * Adds copies of the copied nodes with new uids, their top left corner at the position. A copied
     * variable that this graph lacks is declared here anew; one it has (by uid) is reused.
     * Returns the new nodes.
     */
    public List<NodeModel> pasteElements(CopiedElements copied, Vector2f position) {
        return read(TagValueInput.create(ProblemReporter.DISCARDING, copied.registries(), copied.data()), position);
    }

    private static void write(ValueOutput output, Iterable<? extends VariableDeclarationModelBase> variables,
                              Iterable<? extends NodeModel> nodes) {
        var variablesOutput = output.childrenList("variables");
        variables.forEach(variable -> variable.save(variablesOutput.addChild()));
        var nodesOutput = output.childrenList("nodes");
        nodes.forEach(node -> node.save(nodesOutput.addChild()));
    }

    /**
     * Reads saved variables and nodes into this graph. With a paste position, nodes get new uids and
     * are moved so that their top left corner lands there; without one, everything keeps its uid and place.
     */
    private List<NodeModel> read(ValueInput input, @Nullable Vector2f pastePosition) {
        for (var variableInput : input.childrenListOrEmpty("variables")) {
            VariableDeclarationModel.load(this, variableInput)
                    .filter(variable -> findVariable(variable.getUid()) == null)
                    .ifPresent(this::addVariable);
        }
        var nodeInputs = new ArrayList<ValueInput>();
        input.childrenListOrEmpty("nodes").forEach(nodeInputs::add);
        var offset = new Vector2f();
        if (pastePosition != null && !nodeInputs.isEmpty()) {
            var corner = new Vector2f(Float.POSITIVE_INFINITY);
            nodeInputs.forEach(nodeInput -> corner.min(position(nodeInput)));
            pastePosition.sub(corner, offset);
        }
        var created = new ArrayList<NodeModel>();
        for (var nodeInput : nodeInputs) {
            var variable = nodeInput.read("variable", GraphElementModel.UUID_CODEC).map(this::findVariable).orElse(null);
            if (variable == null) {
                continue;
            }
            var uid = pastePosition == null ? nodeInput.read("uid", GraphElementModel.UUID_CODEC).orElse(null) : null;
            created.add(createVariableNode(variable, position(nodeInput).add(offset), uid, null));
        }
        return created;
    }

    private static Vector2f position(ValueInput nodeInput) {
        return nodeInput.read("position", ExtraCodecs.VECTOR2F).map(Vector2f::new).orElseGet(Vector2f::new);
    }

    @Nullable
    private VariableDeclarationModelBase findVariable(UUID uid) {
        for (var variable : graphVariableModels) {
            if (variable.getUid().equals(uid)) {
                return variable;
            }
        }
        return null;
    }
}
