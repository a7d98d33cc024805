/*
 * Shows that the node graph view's Paste comes from the shared ClipboardManager, so it is offered
 * wherever the clipboard holds something the graph accepts. Three graph screens open one after
 * another. The first copies its single Add node through the selection and pastes it back with
 * nothing selected, going from one node to two. The second is an empty TestGraph that receives one
 * Add node, and the third is an AnnotatedOtherGraph that shows no Paste and gains nothing from
 * pasteElements. The clipboard is cleared at the start and end, since its contents outlive each
 * screen.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.editor.ClipboardManager;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.ContextualMenuHelpers;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.GraphModel;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.AnnotatedOtherGraph;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestAddNode;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.Objects;
import java.util.function.Supplier;

import org.joml.Vector2f;

/**
 * Clipboard paste is offered whenever the one clipboard holds something the graph can take,
 * not only when this view has something of its own to offer.
 */
@LDLRegisterClient(name = "ngt_global_clipboard", registry = "ldlib2:ui_scenario", group = "ldlib2", environment = RegistrationEnvironment.DEV_ONLY)
public class NgtGlobalClipboardScenario implements UIScenario {
    /**
     * The label is taken from PASTE_ITEM itself, so leafCount and clickLeaf match the menu entry
     * the view builds.
     */
    private static final String PASTE = ContextualMenuHelpers.PASTE_ITEM.getName();

    @Override
    public void configure(ScenarioOptions options) {
        // Settles 60 ms by default and runs at GUI scale 2.
        options.defaultSettleMs(60).tags("graph", "ngt", "clipboard").guiScale(2);
    }

    /**
     * Each opening is followed by waiting for #graph, so the right-click helpers always find a
     * laid-out view.
     */
    @Override
    public void define(ScenarioBuilder s) {
        // the clipboard is shared, so the run starts and ends with it empty
        s.step("start from an empty clipboard", ctx ->
                ClipboardManager.INSTANCE.clear())

                // the graphs are opened one at a time
                .openModularUI("source graph",
                        ctx -> graphUI(ctx, () -> {
                            var graph = new TestGraph();
                            // The source graph holds exactly one Add node at the origin; the
                            // counts of 2 and 1 expected after pasting rest on this.
                            graph.graphModel.createNodeModel(new TestAddNode(), new Vector2f());
                            return graph;
                        }))
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI().awaitElement("#graph")
                .waitUntil("the node is laid out", ctx -> ctx.count(".__node-element__") == 1)

                // copy goes through the selection, as a user's copy does
                .step("copy the node, then deselect it", ctx -> {
                    var view = graphView(ctx);
                    // Clearing first makes the copied selection exactly the one node.
                    view.clearAllSelected();
                    // Picks the first non-null node model and fails the step if there is none.
                    view.addSelected(graphModel(ctx).getNodeModels().stream()
                            .filter(Objects::nonNull).findFirst().orElseThrow());
                    view.copySelectedElements();
                    // Deselecting after the copy lets the menu test show that Paste depends on the
                    // clipboard, not on a selection.
                    view.clearAllSelected();
                })
                .check("nothing is selected", ctx -> graphView(ctx).getSelected().isEmpty())

                .group("paste is still offered without a selection", g -> g
                        .step("right-click empty canvas", NgtGlobalClipboardScenario::rightClickEmptyCanvas)
                        .waitUntil("the contextual menu is open",
                                ctx -> ctx.count(".__node-graph-view_context-menu__") > 0)
                        .check("the menu offers Paste", ctx -> ContextMenus.leafCount(ctx, PASTE) == 1)
                        .step("pick Paste", ctx -> ContextMenus.clickLeaf(ctx, PASTE))
                        .waitUntil("the copy is pasted", ctx -> nodeCount(ctx) == 2))
                .closeScreen()

                // the same clipboard in another, empty view
                .openModularUI("another graph", ctx -> graphUI(ctx, TestGraph::new))
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI().awaitElement("#graph")
                .group("the copy outlives the view it came from", g -> g
                        .step("right-click empty canvas", NgtGlobalClipboardScenario::rightClickEmptyCanvas)
                        .waitUntil("the contextual menu is open",
                                ctx -> ctx.count(".__node-graph-view_context-menu__") > 0)
                        .check("the menu offers Paste", ctx -> ContextMenus.leafCount(ctx, PASTE) == 1)
                        .step("pick Paste", ctx -> ContextMenus.clickLeaf(ctx, PASTE))
                        .waitUntil("the copy is pasted", ctx -> nodeCount(ctx) == 1)
                        // the pasted node is an Add node, like the one copied
                        .check("as the copied node", ctx -> graphModel(ctx).getNodeModels().stream()
                                .filter(Objects::nonNull)
                                .allMatch(n -> n.getTitle().getString().equals("Add"))))
                .closeScreen()

                // this graph cannot take the copied node: the menu must not offer Paste, and the
                // shortcut path must paste nothing
                .openModularUI("a graph without the copied node",
                        ctx -> graphUI(ctx, AnnotatedOtherGraph::new))
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI().awaitElement("#graph")
                .group("a graph that can take none of it leaves it alone", g -> g
                        .step("right-click empty canvas", NgtGlobalClipboardScenario::rightClickEmptyCanvas)
                        .waitUntil("the contextual menu is open",
                                ctx -> ctx.count(".__node-graph-view_context-menu__") > 0)
                        .check("the menu does not offer Paste", ctx -> ContextMenus.leafCount(ctx, PASTE) == 0)
                        .step("paste through the shortcut path", ctx -> graphView(ctx).pasteElements())
                        .check("nothing is pasted", ctx -> nodeCount(ctx) == 0))
                .step("leave the clipboard empty", ctx ->
                        ClipboardManager.INSTANCE.clear())
                .closeScreen();
    }

    private static ModularUI graphUI(TestContext ctx, Supplier<Graph> graph) {
        // Isolates preferences under this scenario's name before building each screen.
        ScenarioPreferences.isolate(ctx, "ngt_global_clipboard");
        var root = new UIElement().setId("root");
        // The root and the view both fill the screen, which leaves room for CanvasPoints to find
        // empty canvas.
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));
        var view = new GraphView();
        // Helpers reach the view through this id with the #graph selector.
        view.setId("graph");
        view.layout(layout -> layout.widthPercent(100).heightPercent(100));
        root.addChild(view);
        // The supplier is called once per opening, so every screen gets a graph of its own.
        view.loadGraph(graph.get());
        return new ModularUI(UI.of(root), ctx.player());
    }

    /**
     * Button 1 is the right button. The pointer moves before the press so hover state matches the
     * click point from CanvasPoints.emptySpot, which keeps the click off nodes.
     */
    private static void rightClickEmptyCanvas(TestContext ctx) {
        var screen = CanvasPoints.emptySpot(ctx, graphView(ctx));
        ctx.input().moveTo(screen.x, screen.y);
        ctx.input().mouseDown(screen.x, screen.y, 1);
        ctx.input().mouseUp(screen.x, screen.y, 1);
    }

    private static GraphView graphView(TestContext ctx) {
        return ctx.el("#graph").as(GraphView.class);
    }

    private static GraphModel graphModel(TestContext ctx) {
        var graph = graphView(ctx).getGraph();
        // Throws when the view has no graph, so node counts never read a missing model.
        if (graph == null) throw new IllegalStateException("no graph loaded");
        return graph.graphModel;
    }

    /**
     * Null entries in the node model list are skipped; only real nodes are counted.
     */
    private static int nodeCount(TestContext ctx) {
        return (int) graphModel(ctx).getNodeModels().stream()
                .filter(Objects::nonNull).count();
    }
}
