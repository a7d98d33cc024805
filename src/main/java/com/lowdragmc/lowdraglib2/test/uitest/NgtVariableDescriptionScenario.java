package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.variable.VariableKind;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphPanel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeTitleElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModel;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;

/// A variable's description ([VariableDeclarationModel#setDescription]) shows as a tooltip on its node's title, after the variable's name, and goes away again once the description is cleared.
///
/// The title's tooltip is read from its style rather than from hovering; a hover is only made for the screenshot.
///
/// Collapsing a graph panel from code must keep its collapse toggle in step, so that clicking the toggle afterwards still expands and collapses it.
@LDLRegisterClient(name = "ngt_variable_description", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class NgtVariableDescriptionScenario implements UIScenario {

    /// Where the scenario keeps its variable, for a later step to find.
    private static final String VARIABLE = "variable";

    /// The description's lines, each expected as a line of the title's tooltip.
    private static final List<String> DESCRIPTION = List.of("How fast it goes.", "In blocks per tick.");

    @Override
    public void configure(ScenarioOptions options) {
        options.defaultSettleMs(60).tags("graph", "ngt", "blackboard").guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        s.openModularUI("a graph with a variable node", NgtVariableDescriptionScenario::graphUI)
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .awaitElement("#graph")
                .waitUntil("the variable's node is laid out", ctx -> ctx.count(".__node-element__") == 1)

                .group("the description shows on the node's title", g -> g
                        // A variable that declares no description puts nothing on its title.
                        .check("not before there is one",
                                ctx -> !titleTooltips(ctx).contains(DESCRIPTION.getFirst()))
                        .step("describe the variable", ctx -> variable(ctx).setDescription(String.join("\n", DESCRIPTION)))
                        // Wait for the title's tooltip to pick up the change.
                        .waitUntil("the title's tooltip has every line of it",
                                ctx -> titleTooltips(ctx).containsAll(DESCRIPTION))
                        // The description follows the variable's name.
                        .check("after the variable's name", ctx -> {
                            var lines = titleTooltips(ctx);
                            // Logged so a failed ordering check shows the lines actually found.
                            ctx.log("title tooltip: %s".formatted(lines));
                            // indexOf gives -1 when the line is missing and 0 when it comes first,
                            // so only a value above 0 proves it follows at least one earlier line,
                            // the variable's name.
                            return lines.indexOf(DESCRIPTION.getFirst()) > 0;
                        })
                        // Hover the title so the screenshot shows the tooltip.
                        .hover("the node's title", NgtVariableDescriptionScenario::title)
                        .settleMs(400)
                        .screenshot("01_description_tooltip")
                        // Clearing it takes it off again.
                        .step("clear the description", ctx -> variable(ctx).setDescription(""))
                        .waitUntil("the tooltip drops it", ctx -> !titleTooltips(ctx).contains(DESCRIPTION.getFirst())))

                .group("a panel collapsed from code keeps its toggle in step", g -> g
                        // Collapsing from code must also switch the toggle on.
                        .step("collapse a panel from code", ctx -> panel(ctx).setCollapsed(true))
                        .frames(2)
                        .check("the toggle shows it collapsed",
                                ctx -> panel(ctx).isCollapsed() && panel(ctx).collapseToggle.isOn())

                        // Each click on the toggle then flips the panel once.
                        .click("its toggle", ctx -> panel(ctx).collapseToggle, 0)
                        .frames(2)
                        .check("one click expands it",
                                ctx -> !panel(ctx).isCollapsed() && !panel(ctx).collapseToggle.isOn())
                        .click("its toggle again", ctx -> panel(ctx).collapseToggle, 0)
                        .frames(2)
                        .check("the next collapses it",
                                ctx -> panel(ctx).isCollapsed() && panel(ctx).collapseToggle.isOn())

                        // And from code again, the other way, with the toggle following.
                        .step("expand it from code", ctx -> panel(ctx).setCollapsed(false))
                        .frames(2)
                        .check("the toggle follows",
                                ctx -> !panel(ctx).isCollapsed() && !panel(ctx).collapseToggle.isOn()))

                .closeScreen();
    }

    private static ModularUI graphUI(TestContext ctx) {
        // Keep this scenario's stored preferences apart from other scenarios'.
        ScenarioPreferences.isolate(ctx, "ngt_variable_description");
        var root = new UIElement().setId("root");
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));

        var view = new GraphView();
        view.setId("graph");
        view.layout(layout -> layout.widthPercent(100).heightPercent(100));
        root.addChild(view);

        // One local float variable with a node on the graph, and no description yet.
        var graph = new TestGraph();
        // The cast gives access to setDescription, which the steps call.
        var variable = (VariableDeclarationModel) graph.graphModel.createVariable(
                "speed", float.class, 1f, VariableKind.LOCAL);
        // Exactly one node is placed. The opening wait expects a node count of 1.
        graph.graphModel.createVariableNode(variable, new Vector2f(), null, null);
        // Keep the very instance the graph holds, because later steps change its description and
        // the node's title must react to that.
        ctx.put(VARIABLE, variable);

        // The graph is loaded only after its variable and node exist, so the view shows them from
        // the first frame.
        view.loadGraph(graph);
        return new ModularUI(UI.of(root), ctx.player());
    }

    private static VariableDeclarationModel variable(TestContext ctx) {
        // Returns the model that graphUI stored under the same key.
        return ctx.get(VARIABLE);
    }

    private static GraphPanel panel(TestContext ctx) {
        // Looks the panel up again on every call and takes the first one found, so every step
        // checks the same panel. An empty result fails the step.
        return ctx.query().type(GraphPanel.class).list().getFirst().as(GraphPanel.class);
    }

    private static UIElement title(TestContext ctx) {
        var title = ctx.query().type(NodeTitleElement.class).one().as(NodeTitleElement.class);
        var label = findTitle(title);
        // Fail here with a clear message, so a missing label doesn't surface later as a null
        // dereference in a tooltip check.
        if (label == null) {
            throw new IllegalStateException("the node has no title label");
        }
        return label;
    }

    /// The title's name label, which is where the tooltip is set.
    @Nullable
    private static UIElement findTitle(UIElement element) {
        // Depth-first search that returns the first element carrying the title class, checking a
        // parent before its children. It returns null when no element below matches.
        if (element.hasClass("__node-title__")) {
            return element;
        }
        for (var child : element.getChildren()) {
            var found = findTitle(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> titleTooltips(TestContext ctx) {
        // Reads the tooltip lines set on the label's style as plain strings, so no hover is
        // needed. Each description line is then looked up among them as a separate entry.
        return title(ctx).getStyle().tooltips().asList().stream().map(Component::getString).toList();
    }
}
