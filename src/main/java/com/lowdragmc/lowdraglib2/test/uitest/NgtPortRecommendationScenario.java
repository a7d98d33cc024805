/*
 * Opens a modular UI holding a full-screen GraphView with one source node, then drives that view's
 * ItemLibrary popup through a plain show, a scroll to the bottom and a hide, followed by
 * showWithNodesFitPort for a port of the node, and reads the recommendation tree it builds. A
 * second graph with a different source node is then opened and its forward recommendations are
 * compared by name and order. graphUI stores the created node in the test context under NODE and
 * node() reads it back, so each graph must be built before its port is used; library() resolves
 * the view by its "#graph" id on every call.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary.ItemLibrary;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary.ItemLibraryItem;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary.NodeModelLibraryItem;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.RecommendationOrderGraph;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestAddNode;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.List;
import java.util.function.Supplier;

import org.joml.Vector2f;

/// Drives the node-library dialog of a [GraphView] and verifies:
///
/// * that a dialog opened for a wire dropped into empty space opens scrolled to the top, even after a
///   previous dialog was scrolled down;
/// * that the first recommendation is a node of the dragged node's group;
/// * that a forward recommendation lists the exact type first and the dragged node's own group next.
@LDLRegisterClient(name = "ngt_port_recommendation", group = "ldlib2",
    registry = "ldlib2:ui_scenario",
    environment = RegistrationEnvironment.DEV_ONLY)
public class NgtPortRecommendationScenario implements UIScenario {

    /**
     * Context key for the source node model; the second graphUI call overwrites it, so steps after
     * the second openModularUI see the second graph's node.
     */
    private static final String NODE = "node";

    @Override
    public void configure(ScenarioOptions options) {
        // Default settle of 60 ms between steps, with the scenario's tags and a GUI scale of 2.
        options.defaultSettleMs(60)
            .tags("ngt", "item-library")
            .guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // The first graph is a TestGraph whose single TestAddNode supplies the "in1" input used
        // later for the dropped wire.
        s.openModularUI("a test graph with one node",
                ctx -> graphUI(ctx,
                    () -> new TestGraph(),
                    new TestAddNode()))
            .awaitScreen(ModularUIScreen.class)
            .awaitModularUI()
            .awaitElement("#graph")

            .group("a library scrolled down before",
                g -> g
                    // Open it small and expand its node tree down to the first node entry.
                    .step("open the library small, every node listed", ctx -> {
                        ItemLibrary library = library(ctx);
                        // A 150 by 80 popup is small enough that the expanded tree overflows,
                        // which gives the scroller room to move; the selection callback does
                        // nothing.
                        library.setPopupSize(150, 80);
                        library.show(100, 60, item -> { });
                        // firstNodeOf searches from the tree root, and expanding along the path to
                        // that entry lengthens the list so scrolling to the bottom has an effect.
                        library.nodeTree.expandNodeAlongPath(
                            firstNodeOf(library.nodeTree.getRoot()));
                    })
                    .frames(5)
                    .step("scroll it to the bottom",
                        ctx -> library(ctx).resultContainer.verticalScroller.setNormalizedValue(1))
                    .frames(3)
                    .check("it is scrolled",
                        ctx -> library(ctx).resultContainer.verticalScroller.getNormalizedValue() > 0.5f)
                    .step("close it", ctx -> library(ctx).hide())
                    .frames(2))

            .group("a wire dropped into empty space opens it at the top",
                g -> g
                    .step("drop a wire from the node's float input",
                        ctx -> library(ctx).showWithNodesFitPort(
                            100, 60,
                            List.of(node(ctx).getInputsById().get("in1")),
                            item -> { }))
                    .frames(5)
                    .check("it is at the top",
                        ctx -> library(ctx).resultContainer.verticalScroller.getNormalizedValue() == 0)
                    .check("first is a node of its group, not a float constant",
                        ctx -> {
                            // getFirst throws if the list is empty, so the check cannot pass when
                            // no node item is recommended.
                            var first = recommended(ctx).getFirst();
                            // Comparing from the literal side keeps a null group from throwing; it
                            // just fails the check.
                            return "test".equals(first.getGroup());
                        })
                    .step("close the library", ctx -> library(ctx).hide()))

            .openModularUI("a graph with a node in each tier", ctx -> graphUI(ctx,
                () -> new RecommendationOrderGraph(),
                new RecommendationOrderGraph.Source()))
            .awaitScreen(ModularUIScreen.class)
            .awaitModularUI()
            .awaitElement("#graph")

            .group("the exact type first, the dragged node's own group next",
                g -> g
                    .step("drop a wire from the node's float output",
                        ctx -> library(ctx).showWithNodesFitPort(
                            100, 60,
                            List.of(node(ctx).getOutputsById()
                                .get("out")),
                            item -> { }))
                    .frames(5)
                    .check("float in its group, float elsewhere, object in its group, object elsewhere",
                        ctx -> {
                            // Names are compared rather than item objects, and logging them shows
                            // the actual order when the check fails.
                            var names = recommended(ctx).stream()
                                .map(ItemLibraryItem::getSearchableName)
                                .toList();
                            ctx.log("recommended " + names);
                            // List equality checks length and order, so an extra entry or two
                            // swapped tiers both fail.
                            return names.equals(List.of(
                                "rec_order_same_group_float",
                                "rec_order_other_group_float",
                                "rec_order_same_group_object",
                                "rec_order_other_group_object"));
                        })
                    .step("close the library", ctx -> library(ctx).hide()))

            .closeScreen();
    }

    /**
     * Builds a root and a GraphView that both fill the screen; the "graph" id is what awaitElement
     * and library() look up.
     */
    private static ModularUI graphUI(
            TestContext ctx,
            Supplier<Graph> graphFactory,
            Node source) {
        // Preferences are isolated under this scenario's own name before the UI is built.
        ScenarioPreferences.isolate(ctx, "ngt_port_recommendation");
        UIElement root = new UIElement().setId("root");
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));

        GraphView view = new GraphView();
        view.setId("graph");
        view.layout(layout -> layout.widthPercent(100).heightPercent(100));
        root.addChildren(view);

        Graph graph = graphFactory.get();
        // The node sits at the canvas origin; its model goes into the context so later steps can
        // reach its ports.
        ctx.put(NODE, graph.graphModel.createNodeModel(source, new Vector2f(0, 0)));
        // The graph is loaded only after the node exists, so the view shows it from the start.
        view.loadGraph(graph);

        return new ModularUI(UI.of(root), ctx.player());
    }

    /// The top-level node items the dialog is recommending, in the order it shows them.
    private static List<NodeModelLibraryItem> recommended(TestContext ctx) {
        // The recommendation tree is read as the dialog built it, so the order here is the shown
        // order.
        TreeNode<ItemLibraryItem, Void> root = library(ctx).recommendationTree.getRoot();
        // Fails the test with this message when no recommendation has been built.
        ctx.require("a recommendation is shown", root != null);
        // Only direct children of the root are taken; entries that are not node items are dropped
        // while the order of the rest is kept.
        return root.getChildren().stream()
            .map(TreeNode::getKey)
            .filter(NodeModelLibraryItem.class::isInstance)
            .map(NodeModelLibraryItem.class::cast)
            .toList();
    }

    /// The first node-model entry in tree order, or null if there is none.
    private static TreeNode<ItemLibraryItem, Void> firstNodeOf(TreeNode<ItemLibraryItem, Void> node) {
        // Pre-order: a node entry wins before its children are searched, so for a category
        // containing nodes the first child branch holding one decides the result.
        if (node.getKey() instanceof NodeModelLibraryItem) return node;
        for (TreeNode<ItemLibraryItem, Void> child : node.getChildren()) {
            TreeNode<ItemLibraryItem, Void> found = firstNodeOf(child);
            if (found != null) return found;
        }
        // Reached for a non-node leaf or a subtree with no node entries, letting the caller try
        // the next sibling.
        return null;
    }

    private static ItemLibrary library(TestContext ctx) {
        // Looked up afresh on every call, so after the second UI opens it returns the new view's
        // library.
        return ctx.el("#graph").as(GraphView.class).itemLibrary;
    }

    private static NodeModel node(TestContext ctx) {
        // Returns whatever graphUI stored last, typed by the caller's expected NodeModel.
        return ctx.get(NODE);
    }
}
