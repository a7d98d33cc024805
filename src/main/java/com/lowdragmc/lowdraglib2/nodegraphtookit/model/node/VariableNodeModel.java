/*
 * A node bound to one variable declaration, with no ports of its own. Its title is the variable's
 * name, and its hover lines join the base title line with the variable's description and any
 * tooltips set on it from code. Saving adds the variable's uid, so reading can bind the node again
 * to the declaration with that uid.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.GraphModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModelBase;

import java.util.ArrayList;
import java.util.UUID;

import lombok.Getter;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.ValueOutput;
import org.joml.Vector2f;

/**
 * A node that reads one of the graph's variables.
 */
public class VariableNodeModel extends NodeModel {
    @Getter
    private final VariableDeclarationModelBase variableDeclarationModel;

    public VariableNodeModel(GraphModel graphModel, UUID uid, Vector2f position, VariableDeclarationModelBase variable) {
        super(graphModel, uid, position);
        this.variableDeclarationModel = variable;
    }

    @Override
    public Component getTitle() {
        return Component.literal(variableDeclarationModel.getName());
    }

    /**
     * The variable's name, then each non-blank line of its description trimmed, then the tooltips
     * set on the variable from code.
     */
    @Override
    public Tooltips getTitleTooltips() {
        var lines = new ArrayList<>(super.getTitleTooltips().asList());
        // String.lines splits on any line terminator, so a description of "  a\n\n b " adds "a"
        // and "b"; the empty middle line is dropped after trimming.
        variableDeclarationModel.getDescription().lines().map(String::trim).filter(line -> !line.isEmpty())
                .map(Component::literal).forEach(lines::add);
        var tooltips = variableDeclarationModel.getTooltips();
        if (tooltips != null) {
            lines.addAll(tooltips.asList());
        }
        return Tooltips.of(lines);
    }

    @Override
    public void save(ValueOutput output) {
        super.save(output);
        // Only the uid is stored. If no declaration with that uid is found on reading, and no
        // "node" name is saved, the node is skipped.
        output.store("variable", UUID_CODEC, variableDeclarationModel.getUid());
    }
}
