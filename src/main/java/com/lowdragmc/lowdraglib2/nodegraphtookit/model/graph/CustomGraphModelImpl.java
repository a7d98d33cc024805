package com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.variable.VariableKind;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.GraphElementModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.CustomNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.VariableNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModelBase;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.wire.WireModel;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.AccessLevel;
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
 * The model of a graph defined in code: its variables, the nodes placed in it and the wires between
 * them; variables and nodes are saved and loaded through value output and input, copied and pasted
 * between graphs.
 */
@Getter
public class CustomGraphModelImpl implements GraphModel {
    /** The graph this models, whose node kinds a paste may rebuild. */
    @Getter(AccessLevel.NONE)
    private final Graph graph;
    private final List<NodeModel> nodeModels = new ArrayList<>();
    private final List<WireModel> wireModels = new ArrayList<>();
    private final List<VariableDeclarationModelBase> graphVariableModels = new ArrayList<>();
    private final GraphChangeDescription currentGraphChangeDescription = new GraphChangeDescription();

    public CustomGraphModelImpl(Graph graph) {
        this.graph = graph;
    }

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
        return addNode(node);
    }

    /**
     * Places a node of the kind, with its ports.
     */
    public NodeModel createNodeModel(Node node, Vector2f position) {
        return addNode(new CustomNodeModel(this, UUID.randomUUID(), position, node));
    }

    private <T extends NodeModel> T addNode(T node) {
        nodeModels.add(node);
        currentGraphChangeDescription.addChangedModel(node);
        return node;
    }

    /**
     * Wires the output into the input.
     */
    public WireModel createWire(PortModel input, PortModel output) {
        var wire = new WireModel(this, UUID.randomUUID(), input, output);
        wireModels.add(wire);
        currentGraphChangeDescription.addChangedModel(wire);
        return wire;
    }

    public void serialize(ValueOutput output) {
        write(output, graphVariableModels, nodeModels);
    }

    /**
     * Replaces this graph's variables and nodes with the saved ones; its wires are dropped.
     */
    public void deserialize(ValueInput input) {
        graphVariableModels.clear();
        nodeModels.clear();
        wireModels.clear();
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
     * variable that this graph lacks is declared here anew; one it has (by uid) is reused. A node of
     * a kind this graph does not accept is left out. Returns the new nodes.
     */
    public List<NodeModel> pasteElements(CopiedElements copied, Vector2f position) {
        return read(input(copied), position);
    }

    /**
     * Whether pasting would add at least one node here: a variable node always would, as its
     * variable is copied with it; another node only when this graph accepts its kind.
     */
    public boolean canPaste(CopiedElements copied) {
        for (var nodeInput : input(copied).childrenListOrEmpty("nodes")) {
            if (nodeInput.read("variable", GraphElementModel.UUID_CODEC).isPresent() || nodeKind(nodeInput) != null) {
                return true;
            }
        }
        return false;
    }

    private static ValueInput input(CopiedElements copied) {
        return TagValueInput.create(ProblemReporter.DISCARDING, copied.registries(), copied.data());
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
            var uid = pastePosition == null ? nodeInput.read("uid", GraphElementModel.UUID_CODEC).orElse(null) : null;
            var variable = nodeInput.read("variable", GraphElementModel.UUID_CODEC).map(this::findVariable).orElse(null);
            if (variable != null) {
                created.add(createVariableNode(variable, position(nodeInput).add(offset), uid, null));
                continue;
            }
            var node = nodeKind(nodeInput);
            if (node != null) {
                created.add(addNode(new CustomNodeModel(this, uid == null ? UUID.randomUUID() : uid,
                        position(nodeInput).add(offset), node)));
            }
        }
        return created;
    }

    /**
     * A new node of the saved node's kind, when this graph accepts that kind.
     */
    @Nullable
    private Node nodeKind(ValueInput nodeInput) {
        var name = nodeInput.read("node", Codec.STRING).orElse(null);
        for (var kind : graph.getNodeKinds()) {
            var node = kind.get();
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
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
