/*
 * Holds what every variable declaration shares and reports edits to the graph's change
 * description. The setters for description and tooltips go through markChanged, which records the
 * declaration and every node reading it, so that a view rebuilds both. save writes uid, name, type
 * and description, and subclasses add their own fields after it.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable;

import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.GraphElementModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.GraphModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.VariableNodeModel;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

/**
 * A variable declared on a graph: its name, type, description and the tooltips set on it from code.
 */
public abstract class VariableDeclarationModelBase extends GraphElementModel {
    /**
     * Class.forName cannot find a primitive by its keyword, so decoding checks these first: "int"
     * yields int.class.
     */
    private static final List<Class<?>> PRIMITIVES = List.of(boolean.class, int.class, long.class, float.class, double.class);
    /** A type by its class name; primitive types are found by their keyword. */
    public static final Codec<Class<?>> TYPE_CODEC = Codec.STRING.comapFlatMap(name -> {
        for (var primitive : PRIMITIVES) {
            if (primitive.getName().equals(name)) {
                return DataResult.success(primitive);
            }
        }
        try {
            // Loads and initializes the named class. An unknown name becomes an error result, so a
            // read of "type" comes back empty and load rejects that entry.
            return DataResult.success(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return DataResult.error(() -> "Unknown variable type " + name);
        }
    }, Class::getName);

    @Getter
    protected final String name;
    protected final Class<?> type;
    /** Never null: no description is the empty string. */
    @Getter
    protected String description = "";
    @Getter
    @Nullable
    protected Tooltips tooltips;

    protected VariableDeclarationModelBase(GraphModel graphModel, UUID uid, String name, Class<?> type) {
        super(graphModel, uid);
        this.name = name;
        this.type = type;
    }

    public void setDescription(String description) {
        // Setting the same text again records no change.
        if (this.description.equals(description)) {
            return;
        }
        this.description = description;
        markChanged();
    }

    public void setTooltips(@Nullable Tooltips tooltips) {
        // Tooltips are not compared, so setting the same tooltips again still marks a change.
        this.tooltips = tooltips;
        markChanged();
    }

    /**
     * Marks this variable and every node that reads it as changed, so their views refresh.
     */
    protected void markChanged() {
        var changes = graphModel.getCurrentGraphChangeDescription();
        changes.addChangedModel(this);
        // Scans every node in the graph and matches readers by identity with this declaration.
        for (var node : graphModel.getNodeModels()) {
            if (node instanceof VariableNodeModel variableNode && variableNode.getVariableDeclarationModel() == this) {
                changes.addChangedModel(node);
            }
        }
    }

    public void save(ValueOutput output) {
        output.store("uid", UUID_CODEC, uid);
        output.store("name", Codec.STRING, name);
        output.store("type", TYPE_CODEC, type);
        output.store("description", Codec.STRING, description);
    }
}
