package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.layout.GraphLayoutAlgorithm;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestAddNode;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;
import com.mojang.blaze3d.platform.InputConstants;

import org.joml.Vector2f;

/// Checks that choosing a context-menu entry that closes the menu does not leave focus on the closed
/// menu, and that a graph shortcut (`Ctrl+A`) still reaches the [GraphView] afterwards.
///
/// Arranges more than one node so the result is observable from the graph's own state (every node
/// selected).
@LDLRegisterClient(name = "menu_close_focus", group = "ldlib2",
    registry = "ldlib2:ui_scenario",
    environment = RegistrationEnvironment.DEV_ONLY)
public class MenuCloseFocusScenario implements UIScenario {

    /// More than one node, so "Select all" has something observable to do.
    private static final int NODES = 3;

    @Override
    public void configure(ScenarioOptions options) {
        options.tags("menu", "graph", "ngt").guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // The nodes-laid-out wait uses NODES, so changing the node count in graphUI needs no edit
        // here.
        s.openModularUI("a small graph", MenuCloseFocusScenario::graphUI)
            .awaitScreen(ModularUIScreen.class)
            .awaitModularUI()
            .awaitElement("#graph")
            .waitUntil("the nodes are laid out",
                ctx -> ctx.count(".__node-element__") == NODES)

            // Frame the graph so the nodes are on-screen.
            .step("frame the graph", ctx -> graph(ctx).fitGraphChildren(80f))
            .settleMs(200)

            // Open the menu on empty canvas.
            .clickAt("an empty spot", MenuCloseFocusScenario::emptySpot,
                1)
            .waitUntil("the context menu is open",
                ctx -> ctx.count(".__node-graph-view_context-menu__") > 0)

            // Walk into the category, as a player would.
            .hover("the Auto Layout entry", ctx -> ContextMenus.branch(ctx, "graph.auto_layout"))

            // A click on a leaf entry closes the menu.
            .click("the Layered entry",
                ctx -> ContextMenus.leaf(ctx, GraphLayoutAlgorithm.LAYERED.getTranslationKey()),
                0)
            .waitUntil("the menu is gone",
                ctx -> ctx.count(".__node-graph-view_context-menu__") == 0)

            // Focus must not still be parked on the closed menu.
            .check("focus is not left on the closed menu",
                ctx -> {
                    UIElement focused = ctx.requireUI().getFocusedElement();
                    ctx.log("focused " + (focused == null ? "nothing" : focused.getClass().getSimpleName()));
                    // Passes when nothing holds focus, or when the focused element still belongs
                    // to a ModularUI. A focused element with no ModularUI fails the check.
                    return focused == null || focused.getModularUI() != null;
                })

            // Ctrl+A must reach the graph and select every node.
            .key(InputConstants.KEY_A, InputConstants.MOD_CONTROL)
            .check("ctrl+A still reaches the graph", ctx -> graph(ctx).getSelected().size() >= NODES)

            .closeScreen();
    }

    /// An empty canvas point.
    private static float[] emptySpot(TestContext ctx) {
        // clickAt takes the point as a two-element {x, y} array, not a vector.
        Vector2f spot = CanvasPoints.emptySpot(ctx, graph(ctx));
        return new float[]{spot.x, spot.y};
    }

    private static GraphView graph(TestContext ctx) {
        // Matches the id set on the view in graphUI. It is looked up again on each call rather
        // than cached.
        return ctx.el("#graph").as(GraphView.class);
    }

    /// A graph carrying [#NODES] `TestAddNode` nodes chained by wires.
    private static ModularUI graphUI(TestContext ctx) {
        // Keyed by this scenario's registration name, and called before any element is built.
        ScenarioPreferences.isolate(ctx, "menu_close_focus");
        UIElement root = new UIElement().setId("root");
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));

        GraphView view = new GraphView();
        view.setId("graph");
        view.layout(layout -> layout.widthPercent(100).heightPercent(100));
        root.addChildren(view);

        TestGraph graph = new TestGraph();
        NodeModel[] nodes = new NodeModel[NODES];
        for (int i = 0; i < NODES; i++) {
            // Positions step left and down. With NODES = 3 they are (400, 0), (200, 90) and (0,
            // 180).
            nodes[i] = graph.graphModel.createNodeModel(
                new TestAddNode(),
                new Vector2f(400 - i * 200, i * 90));
        }
        // Chain them: each node's output feeds the next node's input.
        for (int i = 0; i + 1 < NODES; i++) {
            // The target input comes first and the source output second. For 3 nodes this makes
            // two wires, 0 to 1 and 1 to 2.
            graph.graphModel.createWire(
                nodes[i + 1].getInputsById().get("in1"),
                nodes[i].getOutputsById().get("out"));
        }
        view.loadGraph(graph);

        // Bound to the test's player, like every scenario UI opened through openModularUI.
        return new ModularUI(UI.of(root), ctx.player());
    }
}
