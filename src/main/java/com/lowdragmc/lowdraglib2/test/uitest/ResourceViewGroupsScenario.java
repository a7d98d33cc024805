/*
 * Drives a test editor through a scripted run of its resource view, using a project whose
 * resources are declared in groups, and checks how group tabs, the member panel, selection,
 * hiding, dragging, saved order and themes behave. define builds the whole script as one ordered
 * chain of steps, checks, clicks, waits and screenshots; configure only sets its options. Each
 * lambda resolves the editor and its resource view again through editor and view instead of
 * holding them, so reloads and re-docking never leave a step with an old element. The strip,
 * stripTab, groupTab, row and rowNames helpers turn the strip and the open panel into names and
 * elements, and dragOnto and dragRowOnto emit mouse sequences whose steps share coordinates
 * through arrays. The tab layout saved under the TestEditor class name carries over between
 * groups, and the teardown saves a fresh one.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.editor.project.IProject;
import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.Resource;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceGroup;
import com.lowdragmc.lowdraglib2.editor.resource.Resources;
import com.lowdragmc.lowdraglib2.editor.resource.TexturesResource;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.ViewContainer;
import com.lowdragmc.lowdraglib2.editor.ui.view.ResourceTabLayout;
import com.lowdragmc.lowdraglib2.editor.ui.view.ResourceTabLayoutStore;
import com.lowdragmc.lowdraglib2.editor.ui.view.ResourceView;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.DynamicTexture;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Tab;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.gui.ui.styletemplate.Sprites;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.TestEditor;
import com.lowdragmc.lowdraglib2.test.TestProject;
import com.lowdragmc.lowdraglib2.test.resource.GroupedTestProject;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Resource groups in the resource view: several resources behind one tab,
 * with a panel to pick the one to edit.
 *
 * <p>The project declares its own groups ({@link GroupedTestProject}): the
 * strip places a group's tab where its first resource was added.
 */
@LDLRegisterClient(name = "resource_view_groups", group = "ldlib2",
        registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class ResourceViewGroupsScenario implements UIScenario {

    /** The class a selected tab or row wears. */
    private static final String SELECTED = "__selected__";

    /**
     * Each name is turned into the stylesheet id lss/<name>.lss under LDLib2's namespace in the
     * theme group, so "mc" loads lss/mc.lss; the list order is the order the themes are applied
     * and the prefix of their screenshot names.
     */
    private static final List<String> THEMES = List.of("mc", "modern", "ore", "dusk", "carbon", "mint", "plum", "paper",
            "latte");

    /**
     * The two ungrouped resources of the grouped project; strip() reports a loose tab by its
     * resource name, so these strings compare directly with strip entries, saved order entries and
     * stripTab lookups.
     */
    private static final String COLOR = ColorsResource.INSTANCE.getName();
    /**
     * Like COLOR, this is read from the built-in singleton's own name, so it matches whatever
     * getName returns at run time rather than a written literal.
     */
    private static final String TEXTURE = TexturesResource.INSTANCE.getName();
    /** How a group is read off the strip: {@code group:<id>}. */
    private static final String GROUP_ALPHA = "group:" + GroupedTestProject.ALPHA.getId();
    /**
     * strip() builds the same "group:" plus id string from a tab's group, so both constants
     * compare equal to strip entries and to the group entries in the saved tab order.
     */
    private static final String GROUP_BETA = "group:" + GroupedTestProject.BETA.getId();

    /**
     * Only sets options; nothing here touches the UI, which is driven entirely by the chain built
     * in define.
     */
    @Override
    public void configure(ScenarioOptions options) {
        options.defaultSettleMs(60).tags("editor", "resources", "layout");
    }

    /**
     * Steps run in the order written and later groups depend on what earlier ones leave: the
     * reload group expects beta before alpha because the first tab drag saved that order, the
     * hiding group starts from Alpha Two being the last one picked in alpha, and the legacy-order
     * group resets the layout that earlier drags saved.
     */
    @Override
    public void define(ScenarioBuilder s) {
        // The editor is wrapped in a ModularUI for the context's player; the screen and UI are
        // awaited first, and the layout wait polls until the centre window has a width so later
        // position and size checks read a laid-out editor.
        s.openModularUI("editor", ctx -> new ModularUI(UI.of(new TestEditor()), ctx.player()))
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)
                .step("show the resource view and load a project with grouped resources", ctx -> {
                    // The view is found through the editor's field, not created here, so it must
                    // already be docked for the steps below.
                    var view = view(ctx);
                    var container = view.getViewContainer();
                    // require guards the next line, which calls selectView on the container and
                    // could not run on a null one.
                    ctx.require("the resource view is docked", container != null);
                    container.selectView(view);
                    // The view is selected before the project loads; the wait that follows polls
                    // for resource tabs rather than assuming they exist once this call returns.
                    editor(ctx).loadProject(new GroupedTestProject(), null);
                })
                .waitUntil("the resource tabs are up",
                        ctx -> !view(ctx).getResourceTabs().isEmpty())

                // Start from the default layout, not a saved one.
                .step("start from a strip nobody has touched", ctx -> view(ctx).resetTabLayout())
                .step("name the strip so it can be captured on its own",
                        ctx -> view(ctx).tabView.tabHeaderContainer.setId("resource_tab_header"))

                // The strip holds one tab per loose resource and one per
                // group, and a group's tab keeps the place its first
                // resource was added to: after the built-in colours here,
                // where its members follow it among the project's own.
                .group("each group has one tab, where its first resource was added", g -> g
                .step("the strip", ctx ->
                        ctx.check("the strip holds a tab per group and per ungrouped resource",
                                strip(ctx).equals(List.of(COLOR, GROUP_ALPHA, GROUP_BETA, TEXTURE)),
                                List.of(COLOR, GROUP_ALPHA, GROUP_BETA, TEXTURE), strip(ctx)))
                .step("the resources in order", ctx -> {
                    // The flat order expands each group's tab in place into its members in the
                    // order they were added: strip [colours, alpha, beta, textures] gives seven
                    // names, the colours, Alpha One, Two and Three, Beta One and Two, then the
                    // textures.
                    var expected = List.of(COLOR,
                            GroupedTestProject.ALPHA_ONE.getName(),
                            GroupedTestProject.ALPHA_TWO.getName(),
                            GroupedTestProject.ALPHA_THREE.getName(),
                            GroupedTestProject.BETA_ONE.getName(),
                            GroupedTestProject.BETA_TWO.getName(),
                            TEXTURE);
                    // orderedResources yields resources, so names maps them through getName to
                    // compare with the expected list of strings.
                    var actual = names(view(ctx).orderedResources());
                    // Passing expected and actual to check lets a failure report both lists
                    // instead of a bare false.
                    ctx.check("a group's resources are listed where its tab is",
                            actual.equals(expected), expected, actual);
                })
                .check("every resource still has a tab of its own",
                        ctx -> view(ctx).getResourceTabs().size() == 7)
                .check("the third resource joined the group by its id alone",
                        ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getGroupOf(GroupedTestProject.ALPHA_THREE))
                                && view(ctx).getGroupMembers(GroupedTestProject.ALPHA).equals(List.of(
                                GroupedTestProject.ALPHA_ONE,
                                GroupedTestProject.ALPHA_TWO,
                                GroupedTestProject.ALPHA_THREE)))
                .check("an ungrouped resource is in no group",
                        ctx -> view(ctx).getGroupOf(ColorsResource.INSTANCE) == null)
                .check("a grouped resource's tab is not in the strip",
                        ctx -> {
                            // The scroller's view container is the element that holds the strip's
                            // tabs; membership is tested by comparing each tab's parent to it by
                            // identity.
                            var strip = view(ctx).tabView.tabScroller.viewContainer;
                            // All five grouped resources keep an entry in getResourceTabs, which
                            // is why the count above is seven, yet none of those tabs may sit
                            // directly in the strip.
                            return List.of(GroupedTestProject.ALPHA_ONE,
                                            GroupedTestProject.ALPHA_TWO,
                                            GroupedTestProject.ALPHA_THREE,
                                            GroupedTestProject.BETA_ONE,
                                            GroupedTestProject.BETA_TWO).stream()
                                    .noneMatch(r -> view(ctx).getResourceTabs().get(r).getParent() == strip);
                        })
                .check("a group's tab is marked as one",
                        ctx -> groupTab(ctx, GroupedTestProject.ALPHA).hasClass("__resource-view_group-tab__")
                                && groupTab(ctx, GroupedTestProject.ALPHA).getStyle().overlayTexture() == ResourceView.GROUP_MARKER)
                .check("and is a plain tab, so a theme's tab rules reach it as they reach the others",
                        ctx -> groupTab(ctx, GroupedTestProject.ALPHA).getElementName().equals(stripTab(ctx, COLOR).getElementName())
                                && GroupedTestProject.ALPHA.equals(view(ctx).getGroupOfTab(groupTab(ctx, GroupedTestProject.ALPHA)))
                                && view(ctx).getGroupOfTab(stripTab(ctx, COLOR)) == null)
                .check("before any is picked a group shows its first",
                        ctx -> view(ctx).getShownGroupMember(GroupedTestProject.ALPHA) == GroupedTestProject.ALPHA_ONE
                                && view(ctx).getShownGroupMember(GroupedTestProject.BETA) == GroupedTestProject.BETA_ONE
                                && groupIcon(ctx, GroupedTestProject.ALPHA) == GroupedTestProject.ALPHA_ONE.getIcon())
                .check("its tooltip is the group's name over the one it shows", ctx -> {
                    // collectHoverTooltips can return null, as later checks rely on while a panel
                    // is open, so the null test comes before reading the texts.
                    var tooltips = groupTab(ctx, GroupedTestProject.ALPHA).collectHoverTooltips();
                    // Exactly two lines are expected: the group's display name first, then the
                    // name of the member the tab shows, which is Alpha One before any pick.
                    return tooltips != null && tooltips.tooltipTexts().size() == 2
                            && tooltips.tooltipTexts().get(0).getString()
                            .equals(GroupedTestProject.ALPHA.getDisplayName().getString())
                            && tooltips.tooltipTexts().get(1).getString().equals("Alpha One");
                })
                .screenshotElement("01_groups_strip", "#resource_tab_header")
                )

                // The panel: the group's resources by name, in the order
                // they were added, beside the tab.
                .group("clicking a group's tab opens its resources beside it", g -> g
                .click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                .waitUntil("alpha's panel is open",
                        ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()))
                .step("its rows", ctx -> {
                    // Rows are read by their label text in the order they stand in the panel, so
                    // this compares display names, not resource names.
                    var expected = List.of("Alpha One", "Alpha Two", "Alpha Three");
                    var actual = rowNames(ctx);
                    ctx.check("one row per resource, by name, in the order they were added",
                            actual.equals(expected), expected, actual);
                })
                .step("beside the tab", ctx -> {
                    // The panel is fetched afresh from the view; it only exists while a group is
                    // open, which the wait above ensures.
                    var tab = groupTab(ctx, GroupedTestProject.ALPHA);
                    var panel = view(ctx).getGroupFlyout();
                    // A 0.5 tolerance absorbs fractional layout: a tab at x 10 and 20 wide needs
                    // the panel's left edge at 29.5 or more.
                    ctx.check("to the right of a strip on the left",
                            panel.getPositionX() >= tab.getPositionX() + tab.getSizeWidth() - 0.5f,
                            tab.getPositionX() + tab.getSizeWidth(), panel.getPositionX());
                    // Level means the tops differ by under half a unit; a tab at y 40 accepts a
                    // panel at y 39.6 to 40.4.
                    ctx.check("level with the tab",
                            Math.abs(panel.getPositionY() - tab.getPositionY()) < 0.5f,
                            tab.getPositionY(), panel.getPositionY());
                })
                .check("it is themed by its class",
                        ctx -> view(ctx).getGroupFlyout().hasClass("__resource-view_group-flyout__")
                                && row(ctx, "Alpha Two").hasClass("__resource-view_group-member__"))
                .check("the tab, still under the mouse, keeps its tooltip off the rows",
                        ctx -> groupTab(ctx, GroupedTestProject.ALPHA).collectHoverTooltips() == null)
                .check("beta's still has one",
                        ctx -> groupTab(ctx, GroupedTestProject.BETA).collectHoverTooltips() != null)
                .screenshot("02_alpha_open")
                )

                // Choosing a resource: the selection, the tab showing what
                // was chosen, and the panel out of the way.
                .group("picking a resource selects it, marks its group and puts the panel away", g -> g
                .click("Alpha Two", ctx -> row(ctx, "Alpha Two"), 0)
                .waitUntil("the panel closed", ctx -> view(ctx).getOpenGroup() == null)
                .check("Alpha Two is the selected resource",
                        ctx -> selected(ctx) == GroupedTestProject.ALPHA_TWO)
                .check("alpha's tab shows as selected",
                        ctx -> groupTab(ctx, GroupedTestProject.ALPHA).hasClass(SELECTED))
                .check("beta's does not",
                        ctx -> !groupTab(ctx, GroupedTestProject.BETA).hasClass(SELECTED))
                .check("its content is showing",
                        ctx -> view(ctx).getResourceTabs().get(GroupedTestProject.ALPHA_TWO)
                                .getContent().isDisplayed())
                .check("alpha's tab wears Alpha Two's icon now",
                        ctx -> view(ctx).getShownGroupMember(GroupedTestProject.ALPHA) == GroupedTestProject.ALPHA_TWO
                                && groupIcon(ctx, GroupedTestProject.ALPHA) == GroupedTestProject.ALPHA_TWO.getIcon())
                .screenshot("03_alpha_two_selected")
                // Open again: the selected resource's row is marked, the
                // others are not.
                .click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                .waitUntil("open again", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()))
                .check("the selected resource's row shows as selected",
                        ctx -> row(ctx, "Alpha Two").hasClass(SELECTED)
                                && !row(ctx, "Alpha One").hasClass(SELECTED))
                )

                // The same tab closes its own panel.
                .group("the group's tab closes its own panel", g -> g
                .click("alpha's tab again", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                .waitUntil("closed", ctx -> view(ctx).getOpenGroup() == null)
                .check("and the selection stayed",
                        ctx -> selected(ctx) == GroupedTestProject.ALPHA_TWO)
                .check("its tooltip is back",
                        ctx -> groupTab(ctx, GroupedTestProject.ALPHA).collectHoverTooltips() != null)
                )

                // A click outside the panel closes it.
                .group("a click anywhere else closes it", g -> g
                .click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                .waitUntil("open", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()))
                .click("the content", ctx -> view(ctx).tabView.tabContentContainer, 0)
                .waitUntil("closed", ctx -> view(ctx).getOpenGroup() == null)
                )

                // Another group's tab: the panels go one at a time.
                .group("another group's tab swaps the panels", g -> g
                .click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                .waitUntil("alpha open", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()))
                .click("beta's tab", ctx -> groupTab(ctx, GroupedTestProject.BETA), 0)
                .waitUntil("beta open instead", ctx -> GroupedTestProject.BETA.equals(view(ctx).getOpenGroup()))
                .check("only one panel is up",
                        ctx -> ctx.query().withClass("__resource-view_group-flyout__").count() == 1)
                .step("put it away", ctx -> view(ctx).closeGroupFlyout())
                )

                // Selecting a grouped resource from code marks its group's
                // tab too.
                .group("selecting a grouped resource from code marks its group", g -> g
                .step("select Beta Two", ctx -> view(ctx).selectResourceInstance(GroupedTestProject.BETA_TWO))
                .check("Beta Two is selected",
                        ctx -> selected(ctx) == GroupedTestProject.BETA_TWO)
                .check("beta's tab shows as selected and alpha's no longer does",
                        ctx -> groupTab(ctx, GroupedTestProject.BETA).hasClass(SELECTED)
                                && !groupTab(ctx, GroupedTestProject.ALPHA).hasClass(SELECTED))
                .step("select the colours", ctx -> view(ctx).selectResourceInstance(ColorsResource.INSTANCE))
                .check("no group shows as selected",
                        ctx -> !groupTab(ctx, GroupedTestProject.BETA).hasClass(SELECTED)
                                && !groupTab(ctx, GroupedTestProject.ALPHA).hasClass(SELECTED))
                .check("each keeps the icon of the one last picked in it",
                        ctx -> view(ctx).getShownGroupMember(GroupedTestProject.ALPHA) == GroupedTestProject.ALPHA_TWO
                                && view(ctx).getShownGroupMember(GroupedTestProject.BETA) == GroupedTestProject.BETA_TWO)
                )

                // Hidden resources: the group shows the first one left, a
                // hidden one's row goes, and hiding them all hides the tab.
                .group("hiding one resource hides its row; hiding them all hides the group", g -> g
                .step("hide the one alpha shows", ctx -> view(ctx).setResourceHidden(GroupedTestProject.ALPHA_TWO, true))
                .check("alpha shows the first one left",
                        ctx -> view(ctx).getShownGroupMember(GroupedTestProject.ALPHA) == GroupedTestProject.ALPHA_ONE)
                .step("show it again", ctx -> view(ctx).setResourceHidden(GroupedTestProject.ALPHA_TWO, false))
                .check("and alpha goes back to it",
                        ctx -> view(ctx).getShownGroupMember(GroupedTestProject.ALPHA) == GroupedTestProject.ALPHA_TWO)
                .step("hide Alpha One", ctx -> view(ctx).setResourceHidden(GroupedTestProject.ALPHA_ONE, true))
                .check("alpha's tab still shows", ctx -> groupTab(ctx, GroupedTestProject.ALPHA).isDisplayed())
                .click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                .waitUntil("open", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()))
                .check("Alpha One's row is hidden",
                        ctx -> !row(ctx, "Alpha One").isDisplayed() && row(ctx, "Alpha Two").isDisplayed())
                .step("select Alpha Two, then hide the rest of alpha", ctx -> {
                    // Alpha Two is selected before it is hidden so the later step can see whether
                    // hiding a selected resource moves the selection; Alpha One is already hidden,
                    // so after these two calls all three of alpha's members are hidden.
                    var ui = view(ctx);
                    ui.selectResourceInstance(GroupedTestProject.ALPHA_TWO);
                    ui.setResourceHidden(GroupedTestProject.ALPHA_TWO, true);
                    ui.setResourceHidden(GroupedTestProject.ALPHA_THREE, true);
                })
                .check("alpha's tab is gone", ctx -> !groupTab(ctx, GroupedTestProject.ALPHA).isDisplayed())
                .check("and so is its panel",
                        ctx -> view(ctx).getOpenGroup() == null)
                .step("the selection moved to a resource that is showing", ctx -> {
                    // A null selection fails this check as surely as a hidden one, since both
                    // halves of the condition must hold.
                    var selected = selected(ctx);
                    // The expected value is a description string, not a resource, because any
                    // showing resource is acceptable here.
                    ctx.check("the selection is not left on a hidden resource",
                            selected != null && !view(ctx).isResourceHidden(selected),
                            "a showing resource", selected);
                })
                // Asking for a panel that has nothing to show does nothing.
                .step("asking for the hidden group's panel does nothing", ctx ->
                        view(ctx).openGroup(GroupedTestProject.ALPHA))
                .check("no panel", ctx -> view(ctx).getOpenGroup() == null)
                .step("show alpha again", ctx -> {
                    // Alpha One, hidden earlier in this group, is included so later groups find
                    // alpha with all three members showing.
                    for (var resource : List.of(GroupedTestProject.ALPHA_ONE, GroupedTestProject.ALPHA_TWO, GroupedTestProject.ALPHA_THREE)) {
                        view(ctx).setResourceHidden(resource, false);
                    }
                })
                .check("alpha's tab is back", ctx -> groupTab(ctx, GroupedTestProject.ALPHA).isDisplayed())
                )

                // Dragging a group's tab exercises the strip's own drag.
                .group("a group's tab drags into a new place like any other", g -> {
                    // Beta's tab is dropped on the far half of the colours' tab, which places it
                    // straight after the colours: the strip goes from [colours, alpha, beta,
                    // textures] to [colours, beta, alpha, textures].
                    dragOnto(g, ctx -> groupTab(ctx, GroupedTestProject.BETA),
                            ctx -> stripTab(ctx, COLOR));
                    // The expected order is listed again in the check so a failure reports it next
                    // to what the strip holds.
                    g.step("it landed straight after the tab it was dropped on", ctx -> {
                        var expected = List.of(COLOR, GROUP_BETA, GROUP_ALPHA, TEXTURE);
                        ctx.check("beta after the colours",
                                strip(ctx).equals(expected), expected, strip(ctx));
                    });
                    // isDisplayed is asserted after the drop so a tab left invisible by the drag
                    // would fail here.
                    g.check("beta's tab is showing again", ctx -> groupTab(ctx, GroupedTestProject.BETA).isDisplayed());
                    // The saved order names a group by its id, followed by
                    // its resources.
                    g.step("the order was saved by the group's id", ctx -> {
                        // Nothing in this scenario saves the layout after the drag, so this reads
                        // what the view stored on its own under the editor's class name.
                        var saved = ResourceTabLayoutStore.load(TestEditor.class.getName()).getOrder();
                        // Members are filtered out, keeping only group entries and the two loose
                        // names, so the first check compares tab-level order alone.
                        var tabs = saved.stream()
                                .filter(name -> name.startsWith("group:") || name.equals(COLOR) || name.equals(TEXTURE))
                                .toList();
                        // The expected text is a description; on failure the whole saved list is
                        // shown, members included.
                        ctx.check("saved", tabs.equals(List.of(COLOR, GROUP_BETA, GROUP_ALPHA, TEXTURE)),
                                "color, beta, alpha, texture", saved);
                        // The full saved order has nine entries: each group entry is followed at
                        // once by its members, so beta's two come before group:alpha and alpha's
                        // three before the textures.
                        var expected = List.of(COLOR, GROUP_BETA,
                                GroupedTestProject.BETA_ONE.getName(), GroupedTestProject.BETA_TWO.getName(),
                                GROUP_ALPHA,
                                GroupedTestProject.ALPHA_ONE.getName(), GroupedTestProject.ALPHA_TWO.getName(), GroupedTestProject.ALPHA_THREE.getName(),
                                TEXTURE);
                        // Exact equality also rules out extra, duplicated or missing entries
                        // anywhere in the saved order.
                        ctx.check("each group's resources right after it", saved.equals(expected), expected, saved);
                    });
                    // The element is found by the id given to the strip's header at the start, so
                    // only the strip is captured.
                    g.screenshotElement("04_beta_moved", "#resource_tab_header");
                })

                // Reloading keeps the saved order.
                .group("the order survives the project being loaded again", g -> g
                .step("reload the resources", ctx -> reload(ctx, new GroupedTestProject()))
                .step("the strip", ctx ->
                        ctx.check("as it was left", strip(ctx).equals(List.of(COLOR, GROUP_BETA, GROUP_ALPHA, TEXTURE)),
                                List.of(COLOR, GROUP_BETA, GROUP_ALPHA, TEXTURE), strip(ctx)))
                )

                // Inside the panel a row is dragged onto another's top half
                // and lands before it.
                .group("a group's resources drag into a new order inside its panel", g -> {
                    // The panel must be open first: dragRowOnto and row look up rows among the
                    // open panel's children and would have nothing to find otherwise.
                    g.click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                            .waitUntil("open", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()));
                    // Alpha Three is dropped on the top half of Alpha One, so it lands before it
                    // and the order becomes Three, One, Two.
                    dragRowOnto(g, "Alpha Three", "Alpha One");
                    // A drop ends with a mouse release over a row, and the group must stay open
                    // afterwards instead of treating that release as a pick.
                    g.check("the panel stayed open: a drop is not a pick",
                            ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()));
                    // rowNames is called again inside the check arguments, so a failure shows the
                    // order at the moment it was reported.
                    g.step("the rows", ctx -> {
                        var expected = List.of("Alpha Three", "Alpha One", "Alpha Two");
                        ctx.check("Alpha Three went before Alpha One", rowNames(ctx).equals(expected), expected, rowNames(ctx));
                    });
                    // The dragged row is asserted displayed again after the drop, as the dragged
                    // tab was in the strip.
                    g.check("the dragged row is showing again", ctx -> row(ctx, "Alpha Three").isDisplayed());
                    // The view's member list must follow the panel: the same Three, One, Two
                    // order, compared as resource instances.
                    g.check("the group's order is the panel's",
                            ctx -> view(ctx).getGroupMembers(GroupedTestProject.ALPHA).equals(List.of(
                                    GroupedTestProject.ALPHA_THREE,
                                    GroupedTestProject.ALPHA_ONE,
                                    GroupedTestProject.ALPHA_TWO)));
                    // Reordering inside the panel leaves the strip as the first drag left it, with
                    // beta still before alpha.
                    g.check("the strip did not move",
                            ctx -> strip(ctx).equals(List.of(COLOR, GROUP_BETA, GROUP_ALPHA, TEXTURE)));
                    // The group's resources are saved right after its own
                    // entry, in the panel's order.
                    g.step("saved after the group's entry", ctx -> {
                        // The saved order is read back from the store rather than from the view,
                        // so this tests what a later load would see.
                        var saved = ResourceTabLayoutStore.load(TestEditor.class.getName()).getOrder();
                        // The three entries after group:alpha are compared; with [colours,
                        // group:beta, B1, B2, group:alpha, A3, A1, A2, textures], at is 4 and
                        // entries 5 to 7 are taken.
                        int at = saved.indexOf(GROUP_ALPHA);
                        var expected = List.of(GroupedTestProject.ALPHA_THREE.getName(),
                                GroupedTestProject.ALPHA_ONE.getName(), GroupedTestProject.ALPHA_TWO.getName());
                        // The size guard keeps subList from throwing: at 4 needs at least 8
                        // entries, and an index of -1 fails the first test before subList is
                        // reached.
                        ctx.check("its resources follow it in the panel's order",
                                at >= 0 && saved.size() >= at + 4 && saved.subList(at + 1, at + 4).equals(expected), expected, saved);
                    });
                    // The panel is closed before the reload, and the fresh project declares alpha
                    // as One, Two, Three, so the checks after show the saved order overriding the
                    // declared one.
                    g.step("put it away and load the project again", ctx -> {
                        view(ctx).closeGroupFlyout();
                        // reload only clears and refills the view; the editor's project is not
                        // replaced.
                        reload(ctx, new GroupedTestProject());
                    });
                    // The rebuilt view must report Three, One, Two even though it was loaded from
                    // a project that adds them in the order One, Two, Three.
                    g.check("the order came back", ctx -> view(ctx).getGroupMembers(GroupedTestProject.ALPHA).equals(List.of(
                            GroupedTestProject.ALPHA_THREE,
                            GroupedTestProject.ALPHA_ONE,
                            GroupedTestProject.ALPHA_TWO)));
                    // The strip's saved order must come back from the store as well, with beta
                    // still ahead of alpha.
                    g.check("and the strip's with it",
                            ctx -> strip(ctx).equals(List.of(COLOR, GROUP_BETA, GROUP_ALPHA, TEXTURE)));
                    // The tab is looked up again because the reload rebuilt the tabs; the previous
                    // element is not reused.
                    g.click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                            .waitUntil("open again", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()));
                    // The rows of the rebuilt panel must stand in the restored order, not the
                    // declared one.
                    g.check("its rows in that order",
                            ctx -> rowNames(ctx).equals(List.of("Alpha Three", "Alpha One", "Alpha Two")));
                    // Closed so the next group starts with no panel open.
                    g.step("put it away", ctx -> view(ctx).closeGroupFlyout());
                })

                // Dragging a group's tab puts away the panel that is open
                // for it.
                .group("dragging a group's tab puts its open panel away", g -> {
                    // Alpha's panel is open when its own tab is dragged; dragOnto's last check
                    // requires no open group, and that is what proves the panel was put away.
                    g.click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                            .waitUntil("open", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()));
                    // Alpha lands after the colours, so the strip becomes [colours, alpha, beta,
                    // textures], reversing the order the first drag left.
                    dragOnto(g, ctx -> groupTab(ctx, GroupedTestProject.ALPHA), ctx -> stripTab(ctx, COLOR));
                    // This strip order is saved, and the legacy-order group later replaces it with
                    // its own.
                    g.check("alpha after the colours",
                            ctx -> strip(ctx).equals(List.of(COLOR, GROUP_ALPHA, GROUP_BETA, TEXTURE)));
                })

                // The panel hangs off the UI's root, so taking the view out
                // of its dock must take the panel down too.
                .group("closing the view takes its panel with it: the panel hangs off the UI's root", g -> {
                    // The panel is opened before the view leaves its dock so its removal can be
                    // observed.
                    g.click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                            .waitUntil("open", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()));
                    g.step("take the view out of its dock", ctx -> {
                        // The container is read while the view is still docked and stored in the
                        // context so the later step can dock the view again.
                        var container = view(ctx).getViewContainer();
                        ctx.put("view_container", container);
                        // Removing the view is the only action here; the check below expects the
                        // panel gone and the open group cleared as a result.
                        container.removeView(view(ctx));
                    });
                    // The query covers the whole UI, so a panel still attached to the root would
                    // be counted even with the view gone.
                    g.check("no panel left behind", ctx ->
                            ctx.query().withClass("__resource-view_group-flyout__").count() == 0
                                    && view(ctx).getOpenGroup() == null);
                    // Put back: a group's tab reopens even though it was
                    // open when the view left.
                    g.step("put it back", ctx -> {
                        // The stored value is cast back to the type it was put in as.
                        var container = (ViewContainer) ctx.get("view_container");
                        // The view is added and then selected again, as at the start; the wait
                        // below polls until alpha's tab has a non-zero width before clicking it.
                        container.addView(view(ctx));
                        container.selectView(view(ctx));
                    });
                    g.waitUntil("the strip is back",
                            ctx -> groupTab(ctx, GroupedTestProject.ALPHA).isDisplayed()
                                    && groupTab(ctx, GroupedTestProject.ALPHA).getSizeWidth() > 0);
                    // This click proves the group's open state did not survive the removal in a
                    // way that makes the click close the panel instead of opening it.
                    g.click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                            .waitUntil("and its panel opens again",
                                    ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()));
                    // Closed so the next group starts with no panel open.
                    g.step("put it away", ctx -> view(ctx).closeGroupFlyout());
                })

                // An order saved before the groups existed names the grouped
                // resources one by one: the tabs it knows keep its order and
                // the groups follow them.
                .group("an order saved before the groups existed still loads", g -> g
                .step("an order that names the grouped resources one by one", ctx -> {
                    // The current layout object is given an order in the style used before groups
                    // existed, naming Beta Two and Alpha One individually and no group entries,
                    // then saved, so the reload reads it back from the store.
                    var ui = view(ctx);
                    var layout = ui.getTabLayout();
                    layout.setOrder(List.of(GroupedTestProject.BETA_TWO.getName(), TEXTURE,
                            GroupedTestProject.ALPHA_ONE.getName(), COLOR));
                    ResourceTabLayoutStore.save(TestEditor.class.getName(), layout);
                    // The reload rebuilds the strip from the saved order, which names grouped
                    // resources one by one.
                    reload(ctx, new GroupedTestProject());
                })
                .step("the strip", ctx -> {
                    // The loose tabs the order knows keep its order, textures before colours, and
                    // both groups follow in their default order, alpha then beta, even though the
                    // saved order named Beta Two first.
                    var expected = List.of(TEXTURE, COLOR, GROUP_ALPHA, GROUP_BETA);
                    // expected and the strip's current contents are passed so a failure shows both
                    // orders side by side.
                    ctx.check("the tabs it knows in its order, the groups after them",
                            strip(ctx).equals(expected), expected, strip(ctx));
                })
                .check("every resource once",
                        ctx -> view(ctx).orderedResources().size() == 7
                                && view(ctx).orderedResources().stream().distinct().count() == 7)
                .step("back to a fresh strip", ctx -> view(ctx).resetTabLayout())
                )

                // The panel opens to the content's side of wherever the
                // strip sits, and stays on screen.
                .group("the panel opens away from the strip wherever the strip is", g -> {
                    // Each call adds its own steps and screenshot; the strip is moved right, top
                    // and bottom in turn.
                    placement(g, ResourceTabLayout.Placement.RIGHT, "05_right");
                    placement(g, ResourceTabLayout.Placement.TOP, "06_top");
                    placement(g, ResourceTabLayout.Placement.BOTTOM, "07_bottom");
                    // The strip is returned to the left, where the earlier checks expected the
                    // panel to its right.
                    g.step("back down the left", ctx -> view(ctx).setPlacement(ResourceTabLayout.Placement.LEFT));
                })

                // Every built-in theme: a selected group's tab looks like any
                // selected tab, and the panel's rows are laid out and dressed
                // by the theme.
                .group("every built-in theme dresses the panel like its strip", g -> {
                    // The list is created while the script is built but filled only when the step
                    // runs, and the final step of this group reads it back.
                    ArrayList<Stylesheet> saved = new ArrayList<>();
                    // The global sheets are copied before any theme replaces them, so the last
                    // step can put the original set back.
                    g.step("remember the sheets", ctx -> saved.addAll(ctx.requireUI().getStyleEngine().globalSheets));
                    // The loop runs while the script is built, adding one block of steps per
                    // theme; each lambda captures that iteration's theme.
                    for (var theme : THEMES) {
                        g.step("switch to " + theme, ctx -> {
                                    var engine = ctx.requireUI().getStyleEngine();
                                    // All sheets are cleared first, so each theme is applied
                                    // alone; for "dusk" the sheet id is lss/dusk.lss.
                                    engine.clearAllStylesheets();
                                    engine.addStylesheet(StylesheetManager.INSTANCE.getStylesheetSafe(LDLib2.id("lss/" + theme + ".lss")));
                                    // Selecting the colours gives its tab the selected look that
                                    // the next step records as the reference.
                                    view(ctx).selectResourceInstance(ColorsResource.INSTANCE);
                                })
                                .step(theme + ": the colours' tab, selected", ctx -> {
                                    // The cast gives access to the tab style; its selected
                                    // texture, width and height are stored as a list under
                                    // "selected_look".
                                    var tab = (Tab) stripTab(ctx, COLOR);
                                    ctx.put("selected_look", List.of(
                                            tab.getTabStyle().selectedTexture(),
                                            tab.getSizeWidth(), tab.getSizeHeight()));
                                    // Selecting Alpha Two selects it through its group, so alpha's
                                    // tab should now carry the selected look.
                                    view(ctx).selectResourceInstance(GroupedTestProject.ALPHA_TWO);
                                })
                                .step(theme + ": alpha's, selected through Alpha Two", ctx -> {
                                    var tab = groupTab(ctx, GroupedTestProject.ALPHA);
                                    // The same three values are taken from alpha's tab so the two
                                    // lists can be compared element by element.
                                    var look = List.of(tab.getTabStyle().selectedTexture(),
                                            tab.getSizeWidth(), tab.getSizeHeight());
                                    // List equality compares the textures with equals and the
                                    // sizes as boxed floats, so the sizes must match exactly, with
                                    // no tolerance.
                                    ctx.check(theme + ": a selected group looks like any selected tab",
                                            tab.hasClass(SELECTED) && look.equals(ctx.get("selected_look")),
                                            ctx.get("selected_look"), look);
                                })
                                .screenshotElement(theme + "_strip", "#resource_tab_header")
                                .click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                                .waitUntil(theme + ": alpha open", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()))
                                .step(theme + ": rows", ctx -> {
                                    // The panel and a row are read after the wait confirms alpha
                                    // is open.
                                    var panel = view(ctx).getGroupFlyout();
                                    var row = row(ctx, "Alpha Three");
                                    // 40 separates a row that fills the panel's width from a
                                    // square strip tab; a row 36 wide fails.
                                    ctx.check(theme + ": a row spans the panel, not a strip tab's square",
                                            row.getSizeWidth() > 40, "> 40", row.getSizeWidth());
                                    // The base texture is compared by identity with the shared
                                    // empty texture.
                                    ctx.check(theme + ": a row has no background until hovered, as the strip's tabs",
                                            row.getTabStyle().baseTexture() == IGuiTexture.EMPTY,
                                            "empty", row.getTabStyle().baseTexture());
                                    // Identity with the solid rectangle sprite means the theme's
                                    // panel rule did not apply.
                                    ctx.check(theme + ": the panel wears the theme's background, not the built-in default",
                                            panel.getStyle().backgroundTexture() != Sprites.RECT_SOLID,
                                            "the theme's", panel.getStyle().backgroundTexture());
                                    // Collects each row's icon top minus its row top; one shared
                                    // value means all rows lay out alike.
                                    var offsets = new ArrayList<Float>();
                                    for (var resource : List.of("Alpha One", "Alpha Two", "Alpha Three")) {
                                        var each = row(ctx, resource);
                                        // A row's icon is its first child and its name is the text
                                        // field, so both come from the same row.
                                        var icon = each.getChildren().getFirst();
                                        // Middles are compared within 0.5: an icon at y 12 and 8
                                        // high centres at 16, and a label at y 13 and 6 high
                                        // centres at 16 too, so the check passes.
                                        float iconMiddle = icon.getPositionY() + icon.getSizeHeight() / 2f;
                                        float textMiddle = each.text.getPositionY() + each.text.getSizeHeight() / 2f;
                                        ctx.check(theme + ": " + resource + "'s icon and name share a middle",
                                                Math.abs(iconMiddle - textMiddle) < 0.5f, iconMiddle, textMiddle);
                                        // The icon must lie within the row's top and bottom edges,
                                        // each with 0.5 of slack.
                                        ctx.check(theme + ": " + resource + "'s icon is inside its row",
                                                icon.getPositionY() >= each.getPositionY() - 0.5f
                                                        && icon.getPositionY() + icon.getSizeHeight() <= each.getPositionY() + each.getSizeHeight() + 0.5f,
                                                each.getPositionY() + "+" + each.getSizeHeight(),
                                                icon.getPositionY() + "+" + icon.getSizeHeight());
                                        // With a row at y 10 and its icon at y 12 the offset is 2;
                                        // all three rows must give the same number.
                                        offsets.add(icon.getPositionY() - each.getPositionY());
                                    }
                                    // Alpha Two is selected and must lay out
                                    // like the others: one offset for all
                                    // three rows.
                                    ctx.check(theme + ": the selected row lays out as the others do",
                                            row(ctx, "Alpha Two").hasClass(SELECTED)
                                                    && offsets.stream().distinct().count() == 1,
                                            "one offset", offsets);
                                })
                                .step(theme + ": name the panel", ctx -> view(ctx).getGroupFlyout().setId("group_flyout"))
                                .hover(theme + ": hover a row", ctx -> row(ctx, "Alpha Three"))
                                .screenshotElement(theme + "_flyout", "#group_flyout")
                                .step(theme + ": put it away", ctx -> view(ctx).closeGroupFlyout());
                    }
                    // Runs after every theme's steps and restores the sheets remembered at the
                    // start of the group.
                    g.step("back to the sheets it had", ctx -> {
                        var engine = ctx.requireUI().getStyleEngine();
                        engine.clearAllStylesheets();
                        // addStylesheets receives the list filled by the first step, so the UI
                        // goes back to exactly the sheets it had.
                        engine.addStylesheets(saved);
                    });
                })

                // The same resource types, grouped another way by another
                // project.
                .group("the groups are the project's: the same types grouped another way by another", g -> g
                .step("load them grouped as a second editor would", ctx ->
                        reload(ctx, GroupedTestProject.regrouped()))
                .check("the built-in colours are in beta here",
                        ctx -> GroupedTestProject.BETA.equals(view(ctx).getGroupOf(ColorsResource.INSTANCE))
                                && view(ctx).getGroupMembers(GroupedTestProject.BETA).equals(List.of(ColorsResource.INSTANCE,
                                GroupedTestProject.BETA_ONE, GroupedTestProject.BETA_TWO)))
                .check("and Alpha One has a tab of its own",
                        ctx -> view(ctx).getGroupOf(GroupedTestProject.ALPHA_ONE) == null
                                && strip(ctx).contains(GroupedTestProject.ALPHA_ONE.getName()) && !strip(ctx).contains(COLOR))
                .check("alpha keeps the other two",
                        ctx -> view(ctx).getGroupMembers(GroupedTestProject.ALPHA)
                                .equals(List.of(GroupedTestProject.ALPHA_TWO, GroupedTestProject.ALPHA_THREE)))
                .step("back to the project's own grouping", ctx -> reload(ctx, new GroupedTestProject()))
                .check("as it was", ctx -> view(ctx).getGroupOf(ColorsResource.INSTANCE) == null
                        && view(ctx).getGroupMembers(GroupedTestProject.ALPHA).equals(List.of(
                        GroupedTestProject.ALPHA_ONE, GroupedTestProject.ALPHA_TWO, GroupedTestProject.ALPHA_THREE))
                        && view(ctx).getGroupMembers(GroupedTestProject.BETA).equals(List.of(
                        GroupedTestProject.BETA_ONE, GroupedTestProject.BETA_TWO)))
                // A type may be listed only once.
                .check("a type listed twice is refused", ctx -> {
                    // Adding ALPHA_ONE and then grouping it again lists one type twice; the
                    // builder is expected to throw IllegalArgumentException.
                    try {
                        Resources.builder().add(GroupedTestProject.ALPHA_ONE)
                                .group(GroupedTestProject.ALPHA, GroupedTestProject.ALPHA_ONE);
                        // Reaching this line means no exception was thrown, so the check fails.
                        return false;
                    } catch (IllegalArgumentException expected) {
                        // Only IllegalArgumentException counts as refusal; any other exception
                        // propagates out of the check.
                        return true;
                    }
                })
                )

                // Removing a group's last resource drops its tab with it.
                .group("a group's tab goes with its last resource", g -> g
                .step("remove two of alpha's three", ctx -> {
                    // Two of alpha's three are removed; the group must keep its tab with Alpha
                    // Three as its only member.
                    var ui = view(ctx);
                    ui.removeResource(GroupedTestProject.ALPHA_ONE);
                    // This runs after the project's own grouping was restored, so alpha holds One,
                    // Two and Three at this point.
                    ui.removeResource(GroupedTestProject.ALPHA_TWO);
                })
                .check("alpha is still there, with one",
                        ctx -> groupTab(ctx, GroupedTestProject.ALPHA) != null
                                && view(ctx).getGroupMembers(GroupedTestProject.ALPHA).equals(List.of(GroupedTestProject.ALPHA_THREE)))
                .step("remove the third", ctx -> view(ctx).removeResource(GroupedTestProject.ALPHA_THREE))
                .check("alpha's tab is gone", ctx -> view(ctx).getGroupTab(GroupedTestProject.ALPHA) == null
                        && !strip(ctx).contains(GROUP_ALPHA))
                )

                // The plain test project has no groups at all: not one of
                // its resources is missing a tab.
                .group("a project without groups has none", g -> g
                .step("load the plain test project's resources", ctx -> reload(ctx, new TestProject()))
                .check("no groups", ctx -> view(ctx).getResourceGroups().isEmpty())
                .step("every resource has its tab in the strip", ctx -> {
                    // The plain project's resources are loaded through reload, replacing the
                    // grouped ones in the view.
                    var view = view(ctx);
                    var strip = view.tabView.tabScroller.viewContainer;
                    // A new TestProject instance supplies the list to compare against.
                    var resources = new TestProject().getResources().resources;
                    // The strip's entry count must equal the number of resources, one tab each.
                    ctx.check("one strip tab per resource", strip(ctx).size() == resources.size(), resources.size(), strip(ctx).size());
                    // The expected and actual arguments are just labels here; the condition tests
                    // each resource's tab parent by identity against the strip.
                    ctx.check("each its own", resources.stream().allMatch(r -> view.getResourceTabs().get(r).getParent() == strip), true, false);
                })
                )

                .closeScreen()

                // Leave a fresh saved layout behind for the next run.
                .teardown("leave the saved strip as it was found",
                        ctx -> ResourceTabLayoutStore.save(TestEditor.class.getName(), new ResourceTabLayout()));
    }

    /**
     * Moves the strip and checks that the panel opens on the content's side
     * of the tab, inside the UI.
     */
    private static void placement(ScenarioBuilder g, ResourceTabLayout.Placement placement, String shot) {
        // The order matters: the strip is moved, then alpha is opened, so the panel is placed for
        // that position; the steps end by closing it for the next call.
        g.step("move the strip " + placement, ctx -> view(ctx).setPlacement(placement))
                .click("alpha's tab", ctx -> groupTab(ctx, GroupedTestProject.ALPHA), 0)
                .waitUntil("alpha open", ctx -> GroupedTestProject.ALPHA.equals(view(ctx).getOpenGroup()))
                .step("away from the strip", ctx -> {
                    // Both elements are read after the move, so their positions reflect the new
                    // strip placement.
                    var tab = groupTab(ctx, GroupedTestProject.ALPHA);
                    var panel = view(ctx).getGroupFlyout();
                    // Each case checks the edge facing the tab with 0.5 slack: RIGHT needs the
                    // panel's right edge at or left of the tab's left edge; TOP needs the panel's
                    // top at or below the tab's bottom; for a tab at y 20 and 16 high that is y
                    // 35.5 or more.
                    boolean away = switch (placement) {
                        case RIGHT -> panel.getPositionX() + panel.getSizeWidth() <= tab.getPositionX() + 0.5f;
                        case TOP -> panel.getPositionY() >= tab.getPositionY() + tab.getSizeHeight() - 0.5f;
                        case BOTTOM -> panel.getPositionY() + panel.getSizeHeight() <= tab.getPositionY() + 0.5f;
                        // Every other placement is taken as the left strip, where the panel must
                        // start at or past the tab's right edge.
                        default -> panel.getPositionX() >= tab.getPositionX() + tab.getSizeWidth() - 0.5f;
                    };
                    // On failure the message carries both positions and the panel's size, since a
                    // bare boolean would not show which edge was wrong.
                    ctx.check("the panel is on the content's side of the tab", away, "beside " + placement,
                            "tab " + tab.getPositionX() + "," + tab.getPositionY()
                                    + " panel " + panel.getPositionX() + "," + panel.getPositionY()
                                    + " " + panel.getSizeWidth() + "x" + panel.getSizeHeight());
                    // And inside the UI's root element.
                    var root = ctx.ui().ui.rootElement;
                    // All four panel edges must fall within the UI root's bounds, each with 0.5
                    // slack, so a panel pushed off any side fails.
                    ctx.check("and on screen",
                            panel.getPositionX() >= root.getPositionX() - 0.5f
                                    && panel.getPositionY() >= root.getPositionY() - 0.5f
                                    && panel.getPositionX() + panel.getSizeWidth() <= root.getPositionX() + root.getSizeWidth() + 0.5f
                                    && panel.getPositionY() + panel.getSizeHeight() <= root.getPositionY() + root.getSizeHeight() + 0.5f,
                            true, false);
                })
                .screenshot(shot)
                .step("put it away", ctx -> view(ctx).closeGroupFlyout());
    }

    /**
     * Drag one tab onto another the way a mouse does: press, move, settle on
     * the far half of the target.
     */
    private static void dragOnto(ScenarioBuilder s,
                                 Function<TestContext, UIElement> source,
                                 Function<TestContext, UIElement> target) {
        // The coordinates are worked out in the first step and used by later ones; lambdas cannot
        // assign captured locals, so they are carried in arrays, and each call to dragOnto gets
        // its own pair.
        float[] from = new float[2];
        float[] to = new float[2];
        // Positions are read when the step runs, not when the script is built, so the centres come
        // from the laid-out strip.
        s.step("aim at the tab to drag", ctx -> {
                    var a = source.apply(ctx);
                    var b = target.apply(ctx);
                    // Centres: a tab at x 10 and 20 wide gives x 20.
                    from[0] = a.getPositionX() + a.getSizeWidth() / 2f;
                    from[1] = a.getPositionY() + a.getSizeHeight() / 2f;
                    to[0] = b.getPositionX() + b.getSizeWidth() / 2f;
                    to[1] = b.getPositionY() + b.getSizeHeight() / 2f;
                    // The pointer is moved onto the source first so the press lands where the
                    // pointer already is.
                    ctx.input().moveTo(from[0], from[1]);
                })
                .step("press it", ctx -> ctx.input().mouseDown(from[0], from[1], 0))
                .step("nudge", ctx -> ctx.input().dragTo(from[0] + 1, from[1] + 1, 0))
                .step("leave the tab, which starts the drag", ctx -> {
                    // The midpoint between the two centres takes the pointer off the source tab;
                    // the require then stops the script if no drag began, since every later step
                    // assumes one.
                    ctx.input().dragTo((from[0] + to[0]) / 2f, (from[1] + to[1]) / 2f, 0);
                    // The UI is tested for null before its drag handler is read.
                    ctx.require("the drag started", ctx.ui() != null
                            && ctx.ui().getDragHandler().isDragging());
                })
                // The far half of the target, along the strip's axis.
                .step("arrive on the far half of the target", ctx -> ctx.input().dragTo(to[0] + farX(ctx), to[1] + farY(ctx), 0))
                // A second move so the strip sees a drag update before the
                // drop.
                .step("jitter so the strip sees an update", ctx -> ctx.input().dragTo(to[0] + farX(ctx) + 1, to[1] + farY(ctx), 0))
                .check("a drop marker is showing",
                        ctx -> ctx.query().withClass("__resource-view_tab-placeholder__").count() == 1)
                .step("drop it", ctx -> ctx.input().mouseUp(to[0] + farX(ctx), to[1] + farY(ctx), 0))
                .check("the marker is gone",
                        ctx -> ctx.query().withClass("__resource-view_tab-placeholder__").count() == 0)
                // A drop is not a pick, and panels do not open on the way.
                .check("no panel opened on the way", ctx -> view(ctx).getOpenGroup() == null);
    }

    /**
     * The x offset onto a tab's far half on this strip's axis.
     */
    private static float farX(TestContext ctx) {
        // This gives four units in x when the strip is a row and none otherwise. farY is its
        // complement, so exactly one of the two offsets is non-zero. Example: a target centred at
        // x 50 on a row strip is reached at x 54.
        return view(ctx).isColumnStrip() ? 0f : 4f;
    }

    /**
     * This gives four units in y when the strip is a column and none when it is not. It is added
     * to the target's centre along with farX.
     */
    private static float farY(TestContext ctx) {
        return view(ctx).isColumnStrip() ? 4f : 0f;
    }

    /**
     * Reads the project's resources and passes them to the overload that rebuilds the view.
     */
    private static void reload(TestContext ctx, IProject project) {
        reload(ctx, project.getResources());
    }

    /**
     * Only the resource view is rebuilt; the editor's loadProject is not called.
     */
    private static void reload(TestContext ctx, Resources resources) {
        var view = view(ctx);
        // clear runs before loadResources; after each reload the checks expect a strip built from
        // the new set alone, for example regrouped() puts the colours into beta and the colours
        // tab leaves the strip.
        view.clear();
        view.loadResources(resources);
    }

    /**
     * What the strip holds, in order: a resource by its name, a group as
     * {@code group:<id>}.
     */
    private static List<String> strip(TestContext ctx) {
        // Walks the strip's children in the order they stand and names each, so the list order is
        // the visual order.
        var view = view(ctx);
        var names = new ArrayList<String>();
        for (var child : view.tabView.tabScroller.viewContainer.getChildren()) {
            // A tab is tried as a group tab first; a group tab yields its "group:" entry and the
            // loop moves on.
            var group = view.getGroupOfTab(child);
            if (group != null) {
                names.add("group:" + group.getId());
                continue;
            }
            // Otherwise the tab is looked up through the inverse of the resource-to-tab map; a
            // child that is neither is left out, so the list holds group and resource entries
            // only.
            var resource = view.getResourceTabs().inverse().get(child);
            if (resource != null) {
                names.add(resource.getName());
            }
        }
        return names;
    }

    /**
     * The tab of the resource with the given name.
     */
    private static UIElement stripTab(TestContext ctx, String name) {
        // Searches every resource tab by name; the first match is returned.
        var view = view(ctx);
        for (var entry : view.getResourceTabs().entrySet()) {
            if (entry.getKey().getName().equals(name)) {
                return entry.getValue();
            }
        }
        // An unknown name throws, so a step asking for a tab that does not exist fails instead of
        // going on with null.
        throw new IllegalStateException("no tab for " + name);
    }

    /**
     * getGroupTab can return null once a group is gone, as the removal group shows; this wrapper
     * passes that through.
     */
    private static Tab groupTab(TestContext ctx, ResourceGroup group) {
        return view(ctx).getGroupTab(group);
    }

    /**
     * The icon a group's tab wears, a dynamic texture read as what it shows
     * now.
     */
    private static IGuiTexture groupIcon(TestContext ctx, ResourceGroup group) {
        // The icon is the background of the group tab's last child; when it is a dynamic texture,
        // its supplier is called so the result is what it shows now, compared by identity with a
        // member's icon.
        var icon = groupTab(ctx, group).getChildren().getLast().getStyle().backgroundTexture();
        return icon instanceof DynamicTexture dynamic
                ? dynamic.textureSupplier.get() : icon;
    }

    /**
     * Drag one row of the open panel onto another's top half: before it.
     */
    private static void dragRowOnto(ScenarioBuilder s, String source, String target) {
        // Same pattern as dragOnto: coordinates worked out in the first step are shared with later
        // steps through arrays.
        float[] from = new float[2];
        float[] to = new float[2];
        s.step("aim at " + source, ctx -> {
                    // Both rows are looked up when the step runs; row throws if either name is not
                    // in the open panel.
                    var a = row(ctx, source);
                    var b = row(ctx, target);
                    // The source's centre is where the press lands and the drag starts.
                    from[0] = a.getPositionX() + a.getSizeWidth() / 2f;
                    from[1] = a.getPositionY() + a.getSizeHeight() / 2f;
                    to[0] = b.getPositionX() + b.getSizeWidth() / 2f;
                    // The top half: a drop on it lands before the row.
                    to[1] = b.getPositionY() + 2f;
                    // The pointer is moved to the source first so the press lands where it already
                    // is.
                    ctx.input().moveTo(from[0], from[1]);
                })
                .step("press it", ctx -> ctx.input().mouseDown(from[0], from[1], 0))
                .step("nudge", ctx -> ctx.input().dragTo(from[0] + 1, from[1] + 1, 0))
                // Out of the row along the column only.
                .step("leave the row, which starts the drag", ctx -> {
                    // Only y changes, to the midpoint between the source centre and the target's
                    // top, so the pointer leaves the row while staying over the panel's column.
                    ctx.input().dragTo(from[0], (from[1] + to[1]) / 2f, 0);
                    // The script stops here if no drag began, since the arrival and drop steps
                    // assume one is in progress.
                    ctx.require("the drag started", ctx.ui() != null
                            && ctx.ui().getDragHandler().isDragging());
                })
                .step("arrive on the top of " + target, ctx -> ctx.input().dragTo(to[0], to[1], 0))
                .step("jitter so the panel sees an update", ctx -> ctx.input().dragTo(to[0] + 1, to[1], 0))
                .check("one drop marker, in the panel",
                        ctx -> ctx.query().withClass("__resource-view_tab-placeholder__").count() == 1
                                && view(ctx).getGroupFlyout() != null
                                && view(ctx).getGroupFlyout().getChildren().stream()
                                .anyMatch(c -> c.hasClass("__resource-view_tab-placeholder__")))
                .screenshot("08_row_dragging")
                .step("drop it", ctx -> ctx.input().mouseUp(to[0] + 1, to[1], 0))
                .check("the marker is gone",
                        ctx -> ctx.query().withClass("__resource-view_tab-placeholder__").count() == 0);
    }

    /**
     * The rows of the open panel, by name, in the order they stand.
     */
    private static List<String> rowNames(TestContext ctx) {
        // Only Tab children are counted, so a drop marker or any other child of the panel is
        // skipped; the panel must be open, since getGroupFlyout is read directly.
        var names = new ArrayList<String>();
        for (var child : view(ctx).getGroupFlyout().getChildren()) {
            if (child instanceof Tab tab) {
                // Each row is named by its label, which is the resource's display text, not its
                // resource name.
                names.add(tab.text.getText().getString());
            }
        }
        // The list is freshly built on each call, so callers may compare it more than once.
        return names;
    }

    /**
     * A row of the open panel, found by the name it stands under.
     */
    private static Tab row(TestContext ctx, String name) {
        // Returns the first Tab child whose label matches; a hidden row is still found, which is
        // how the test reads Alpha One's row as not displayed.
        for (var child : view(ctx).getGroupFlyout().getChildren()) {
            if (child instanceof Tab tab
                    && tab.text.getText().getString().equals(name)) {
                return tab;
            }
        }
        // A missing row throws, failing the step that asked for it instead of passing null on.
        throw new IllegalStateException("no row " + name);
    }

    @Nullable
    private static Resource<?> selected(TestContext ctx) {
        // A selection is held as a resource instance; this unwraps it to the resource, or null
        // when nothing is selected.
        var instance = view(ctx).getSelectedResourceInstance();
        // Checks compare the result by identity with the project's resource constants.
        return instance == null ? null : instance.resource;
    }

    private static List<String> names(List<Resource<?>> resources) {
        // Maps resources to their names, keeping the order, for comparison with lists of strings.
        return resources.stream().map(Resource::getName).toList();
    }

    private static Editor editor(TestContext ctx) {
        // The editor is found by type in the current UI; one() takes the single match.
        return ctx.query().type(Editor.class).one().as(Editor.class);
    }

    private static ResourceView view(TestContext ctx) {
        // The resource view is read from the editor's field on every call, so each step sees the
        // current view.
        return editor(ctx).resourceView;
    }
}
