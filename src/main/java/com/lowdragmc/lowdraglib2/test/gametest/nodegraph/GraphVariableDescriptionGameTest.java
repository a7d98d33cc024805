/*
 * Game tests check that a graph variable's description survives three paths: writing and reading
 * the graph model, building the title tooltips of a variable node, and copying a node into a
 * separate graph. Each test builds fresh graphs from TestGraph, fails on the first mismatch with a
 * message naming it, and succeeds only after every check passes. The path constants link the
 * function bodies bound in registerFunctions to the test entries that register creates through
 * functionKey.
 */
package com.lowdragmc.lowdraglib2.test.gametest.nodegraph;

import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.variable.VariableKind;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.CustomGraphModelImpl;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.VariableNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModelBase;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

import org.joml.Vector2f;

public final class GraphVariableDescriptionGameTest {

    private static final String ROUND_TRIP_PATH = "graph_variable_description_round_trip";
    private static final String TITLE_TOOLTIPS_PATH = "graph_variable_description_title_tooltips";
    private static final String CROSS_GRAPH_PASTE_PATH = "graph_variable_description_cross_graph_paste";

    private GraphVariableDescriptionGameTest() {
    }

    static void registerFunctions() {
        // A description must survive graph persistence.
        NodeGraphGameTests.registerFunction(ROUND_TRIP_PATH, GraphVariableDescriptionGameTest::descriptionRoundTrips);
        // The description is shown as a tooltip on the variable node in the graph, and
        // editing it must refresh those tooltips.
        NodeGraphGameTests.registerFunction(TITLE_TOOLTIPS_PATH, GraphVariableDescriptionGameTest::descriptionShowsInTitleTooltips);
        // Pasting a variable node into another graph must carry its description over.
        NodeGraphGameTests.registerFunction(CROSS_GRAPH_PASTE_PATH, GraphVariableDescriptionGameTest::descriptionFollowsCrossGraphPaste);
    }

    /**
     * All three entries share one test data built on the "empty" structure, since the tests only
     * touch graph models.
     */
    static void register(RegisterGameTestsEvent event, Holder<TestEnvironmentDefinition<?>> environment) {
        var structure = NodeGraphGameTests.defaultTestData(environment, "empty");
        NodeGraphGameTests.registerFunctionTest(event, ROUND_TRIP_PATH, NodeGraphGameTests.functionKey(ROUND_TRIP_PATH), structure);
        NodeGraphGameTests.registerFunctionTest(event, TITLE_TOOLTIPS_PATH, NodeGraphGameTests.functionKey(TITLE_TOOLTIPS_PATH), structure);
        NodeGraphGameTests.registerFunctionTest(event, CROSS_GRAPH_PASTE_PATH, NodeGraphGameTests.functionKey(CROSS_GRAPH_PASTE_PATH), structure);
    }

    /**
     * One variable gets a two-line description and a second gets none. The model is serialized
     * with the level's registries and read into a new graph, and both variables are then looked up
     * by name.
     */
    private static void descriptionRoundTrips(GameTestHelper helper) {
        var registries = helper.getLevel().registryAccess();
        var graphModel = new TestGraph().graphModel;
        ((VariableDeclarationModel) graphModel.createVariable("described", float.class, 1.0f, VariableKind.LOCAL))
                .setDescription("line one\nline two");
        graphModel.createVariable("plain", int.class, 0, VariableKind.LOCAL);

        // Problems while writing or reading are discarded, so the checks below are the only sign
        // of a lost field.
        var output = TagValueOutput.createWithContext(ProblemReporter.Collector.DISCARDING, registries);
        graphModel.serialize(output);

        var restored = new TestGraph().graphModel;
        restored.deserialize(TagValueInput.create(ProblemReporter.Collector.DISCARDING, registries, output.buildResult()));

        var described = variable(restored, "described");
        var plain = variable(restored, "plain");
        if (described == null || plain == null) {
            helper.fail("variables not restored");
            return;
        }
        // The match is exact, so the embedded newline must be kept.
        if (!described.getDescription().equals("line one\nline two")) {
            helper.fail("description not restored: '" + described.getDescription() + "'");
            return;
        }
        // A variable that never had a description must come back with an empty string rather than
        // picking up text.
        if (!plain.getDescription().isEmpty()) {
            helper.fail("a variable without a description came back with '" + plain.getDescription() + "'");
            return;
        }
        helper.succeed();
    }

    /**
     * The variable is cast to VariableDeclarationModel because setDescription and setTooltips are
     * called on that type. The node built from it is what the tooltip lines are read from.
     */
    private static void descriptionShowsInTitleTooltips(GameTestHelper helper) {
        var graph = new TestGraph();
        var graphModel = graph.graphModel;
        var variable = (VariableDeclarationModel) graphModel.createVariable("speed", float.class, 1.0f, VariableKind.LOCAL);
        var node = graphModel.createVariableNode(variable, new Vector2f(), null, null);

        // These are the lines present without any description, so the later checks measure only
        // what the description adds.
        var base = lines(node.getTitleTooltips());

        // Whitespace only is not a description.
        variable.setDescription("  \n ");
        if (!lines(node.getTitleTooltips()).equals(base)) {
            helper.fail("a blank description added lines: " + lines(node.getTitleTooltips()));
            return;
        }

        // Setting a description must mark the node changed so the view rebuilds its data
        // and re-reads the tooltips.
        graphModel.getCurrentGraphChangeDescription().clear();
        // The leading spaces and trailing newline are dropped. This text must yield exactly the
        // two lines "line one" and "line two" after the base lines.
        variable.setDescription("  line one\nline two\n");
        var expected = new ArrayList<>(base);
        expected.addAll(List.of("line one", "line two"));
        if (!lines(node.getTitleTooltips()).equals(expected)) {
            helper.fail("expected " + expected + ", got " + lines(node.getTitleTooltips()));
            return;
        }
        if (!graphModel.getCurrentGraphChangeDescription().getChangedModels().containsKey(node.getUid())) {
            helper.fail("the variable's node was not marked changed, so its tooltip would not refresh");
            return;
        }

        // Re-setting the same text must not dirty the graph again.
        graphModel.getCurrentGraphChangeDescription().clear();
        variable.setDescription("  line one\nline two\n");
        if (!graphModel.getCurrentGraphChangeDescription().getChangedModels().isEmpty()) {
            helper.fail("setting the same description marked models changed");
            return;
        }

        // A code-set tooltip keeps its place after the description.
        variable.setTooltips(Tooltips.of("from code"));
        expected.add("from code");
        if (!lines(node.getTitleTooltips()).equals(expected)) {
            helper.fail("code tooltips should follow the description: expected " + expected
                    + ", got " + lines(node.getTitleTooltips()));
            return;
        }
        helper.succeed();
    }

    /**
     * The source node is copied to data with registries and pasted at the origin of a new graph.
     * The paste must produce one variable node whose declaration is not null.
     */
    private static void descriptionFollowsCrossGraphPaste(GameTestHelper helper) {
        var registries = helper.getLevel().registryAccess();
        var source = new TestGraph().graphModel;
        var variable = (VariableDeclarationModel) source.createVariable("speed", float.class, 1.0f, VariableKind.LOCAL);
        variable.setDescription("how fast it goes");
        var node = source.createVariableNode(variable, new Vector2f(), null, null);
        var data = source.copyElements(List.of(node), registries);

        var targetModel = new TestGraph().graphModel;
        var pasted = targetModel.pasteElements(data, new Vector2f());
        if (pasted.size() != 1 || !(pasted.getFirst() instanceof VariableNodeModel createdNode)
                || createdNode.getVariableDeclarationModel() == null) {
            helper.fail("expected one pasted variable node, got " + pasted);
            return;
        }
        var createdVariable = createdNode.getVariableDeclarationModel();
        // The identity check requires that the target got its own declaration, not a reference to
        // the source's, and that the description came along with it.
        if (createdVariable == variable || !createdVariable.getDescription().equals("how fast it goes")) {
            helper.fail("the variable created in the target lost its description: '" + createdVariable.getDescription() + "'");
            return;
        }
        helper.succeed();
    }

    /**
     * Returns the first variable with that name, skipping null entries, or null when none matches.
     */
    private static VariableDeclarationModelBase variable(CustomGraphModelImpl graphModel, String name) {
        return graphModel.getGraphVariableModels().stream()
                .filter(Objects::nonNull)
                .filter(variable -> variable.getName().equals(name))
                .findFirst().orElse(null);
    }

    /**
     * Reduces each tooltip component to its plain string so comparisons ignore styling.
     */
    private static List<String> lines(Tooltips tooltips) {
        return tooltips.asList().stream().map(Component::getString).toList();
    }
}
