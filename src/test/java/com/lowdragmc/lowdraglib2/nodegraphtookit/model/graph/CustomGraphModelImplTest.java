/*
 * Exercises the custom graph model directly, with no UI. The tests cover how a variable node's
 * title tooltips are built, copy and paste with variables and change tracking, paste acceptance by
 * graph type, and the layered layout. Change tracking is read from
 * getCurrentGraphChangeDescription, whose changed models are keyed by uid in the order they were
 * marked.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.variable.VariableKind;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.layout.GraphLayoutAlgorithm;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.VariableNodeModel;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.AnnotatedOtherGraph;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestAddNode;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import org.joml.Vector2f;
import org.junit.jupiter.api.Test;

class CustomGraphModelImplTest {
    @Test
    void titleTooltipsAreTheNameThenTheTrimmedDescriptionLinesThenCodeTooltips() {
        var graph = new TestGraph().graphModel;
        var variable = graph.createVariable("speed", float.class, 1f, VariableKind.LOCAL);
        var node = graph.createVariableNode(variable, new Vector2f(), null, null);
        variable.setTooltips(Tooltips.of("from code"));
        variable.setDescription(" first \r\n\n\tsecond");
        assertEquals(List.of("speed", "first", "second", "from code"),
                node.getTitleTooltips().asList().stream().map(Component::getString).toList());
    }

    @Test
    void pasteMarksWhatItCreatesAndReusesAVariableTheGraphHas() {
        var graph = new TestGraph().graphModel;
        var variable = graph.createVariable("speed", float.class, 1f, VariableKind.LOCAL);
        var left = graph.createVariableNode(variable, new Vector2f(10, 50), null, null);
        var right = graph.createVariableNode(variable, new Vector2f(30, 20), null, null);
        var copied = graph.copyElements(List.of(left, right), RegistryAccess.EMPTY);

        // Into another graph: the variable is declared anew and both it and the nodes are marked.
        var other = new TestGraph().graphModel;
        var pasted = other.pasteElements(copied, new Vector2f(100, 100));
        var created = ((VariableNodeModel) pasted.getFirst()).getVariableDeclarationModel();
        assertEquals(List.of(created.getUid(), pasted.get(0).getUid(), pasted.get(1).getUid()),
                List.copyOf(other.getCurrentGraphChangeDescription().getChangedModels().keySet()));
        // The copied nodes keep their places to each other, their top left corner at the paste point.
        assertEquals(List.of(new Vector2f(100, 130), new Vector2f(120, 100)),
                pasted.stream().map(NodeModel::getPosition).toList());

        // Into the graph it came from: the variable is reused, only the new nodes are marked.
        graph.getCurrentGraphChangeDescription().clear();
        var again = graph.pasteElements(copied, new Vector2f());
        assertEquals(1, graph.getGraphVariableModels().size());
        assertSame(variable, ((VariableNodeModel) again.getFirst()).getVariableDeclarationModel());
        assertNotEquals(left.getUid(), again.getFirst().getUid());
        assertEquals(List.of(again.get(0).getUid(), again.get(1).getUid()),
                List.copyOf(graph.getCurrentGraphChangeDescription().getChangedModels().keySet()));
    }

    @Test
    void aNodePastesAsItsKindWithItsPortsOnlyIntoAGraphThatAcceptsIt() {
        var graph = new TestGraph().graphModel;
        var copied = graph.copyElements(List.of(graph.createNodeModel(new TestAddNode(), new Vector2f())), RegistryAccess.EMPTY);

        var other = new TestGraph().graphModel;
        assertTrue(other.canPaste(copied));
        var pasted = other.pasteElements(copied, new Vector2f()).getFirst();
        assertEquals("Add", pasted.getTitle().getString());
        assertEquals(List.of("in1"), List.copyOf(pasted.getInputsById().keySet()));
        assertEquals(float.class, pasted.getOutputsById().get("out").getType());
        assertSame(pasted, pasted.getOutputsById().get("out").getNodeModel());

        var refusing = new AnnotatedOtherGraph().graphModel;
        assertFalse(refusing.canPaste(copied));
        assertEquals(List.of(), refusing.pasteElements(copied, new Vector2f()));
        assertEquals(List.of(), refusing.getNodeModels());
    }

    @Test
    void layeredLayoutPutsEachNodeInALaterColumnThanTheNodeFeedingIt() {
        var graph = new TestGraph().graphModel;
        // Listed last to first, and the later wire added first, so neither order gives the layers away.
        var last = graph.createNodeModel(new TestAddNode(), new Vector2f(0, 180));
        var middle = graph.createNodeModel(new TestAddNode(), new Vector2f(200, 90));
        var first = graph.createNodeModel(new TestAddNode(), new Vector2f(400, 0));
        graph.createWire(last.getInputsById().get("in1"), middle.getOutputsById().get("out"));
        graph.createWire(middle.getInputsById().get("in1"), first.getOutputsById().get("out"));
        // Cleared so that only the layout's changes are counted; all three nodes are moved.
        graph.getCurrentGraphChangeDescription().clear();

        GraphLayoutAlgorithm.LAYERED.apply(graph);
        assertTrue(first.getPosition().x < middle.getPosition().x);
        assertTrue(middle.getPosition().x < last.getPosition().x);
        assertEquals(3, graph.getCurrentGraphChangeDescription().getChangedModels().size());
    }
}
