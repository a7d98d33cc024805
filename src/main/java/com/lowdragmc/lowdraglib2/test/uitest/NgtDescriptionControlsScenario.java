/*
 * Drives the node graph toolkit UI through a fixed script that exercises the item library's
 * description panel. The script opens the library, selects the description test entry, and checks
 * the zoom bar's placement, the zoom steps and cap, and that the zoom survives reselecting and
 * reopening. It also checks widening the panel by dragging, the flip to the left side, every
 * theme, and showing the library above a dialog. Steps pass values to later checks through
 * one-element arrays captured by the lambdas and through the context entry under DIALOG, so their
 * order matters. Every helper finds the library again from the single GraphView rather than
 * caching it.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Dialog;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.gui.ui.styletemplate.Sprites;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary.ItemLibrary;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary.ItemLibraryItem;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.ui.TestGraphToolkit;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The description panel of the item library and its zoom controls.
 * <p>
 * Covers where the zoom bar sits, the zoom steps, widening the panel by dragging its outer edge,
 * the panel flipping to the left of the library, the bar in every theme, and the library showing
 * above an open dialog.
 */
@LDLRegisterClient(name = "ngt_description_controls", registry = "ldlib2:ui_scenario", group = "ldlib2", environment = RegistrationEnvironment.DEV_ONLY)
public class NgtDescriptionControlsScenario implements UIScenario {
    /**
     * Context key for the dialog opened in one step, so later steps can fetch it, test that it
     * still has a parent, and close it.
     */
    private static final String DIALOG = "dialog";

    @Override
    public void configure(ScenarioOptions options) {
        // Steps wait 120 ms to settle unless they set their own time, as the drop step does with
        // 150 ms.
        options.defaultSettleMs(120).tags("ngt", "item-library").requiresWorld(true);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // Lambdas can only capture effectively final locals, so one-element arrays carry values
        // between steps; this one holds the paragraph's font size at the built zoom, read again
        // after zooming.
        final float[] baseSize = new float[1];
        // where the resize handle is, and the sign of the drag that widens the panel
        var edge = new float[3];
        // Panel width recorded just before the drag; the check after the drop needs a gain of more
        // than 40.
        var widthBefore = new float[1];

        // The library is shown at (120, 70) with a pick callback that does nothing, because only
        // the description side is under test.
        s.openModularUI("NGT description controls", ctx -> new TestGraphToolkit().createUI(ctx.requirePlayer()))
                .awaitScreen(ModularUIScreen.class).awaitModularUI().awaitElement("#root")
                .step("open the item library", ctx ->
                        library(ctx).show(120, 70, item -> {}))
                .frames(3)
                .step("select Description Test", ctx -> select(ctx, "test_description"))
                .frames(3)
                .check("the zoom bar stands against the panel's outer edge", ctx -> {
                    var lib = library(ctx);
                    // The bounds are logged so a failing placement check leaves the numbers in the
                    // run log.
                    ctx.log("bar %s, panel %s".formatted(
                        ElementBounds.of(lib.descriptionZoomBar),
                        ElementBounds.of(lib.descriptionPanel)));
                    return lib.descriptionZoomBar.isDisplayed() && barOnOuterEdge(lib);
                })
                .check("the zoom buttons are square", ctx -> squareButtons(library(ctx)))
                .check("zoom out is off at the built size", ctx -> {
                    // Records the baseline font size here, before any press, so the zoomed check
                    // can confirm that zooming scales the drawing and not the font.
                    baseSize[0] = fontSize(paragraph(ctx));
                    // Zoom out disabled while zoom in is enabled shows the built size is the
                    // lowest zoom.
                    return !library(ctx).descriptionZoomOut.isActive()
                        && library(ctx).descriptionZoomIn.isActive();
                })
                .step("press +", ctx -> press(ctx, library(ctx).descriptionZoomIn)).frames(3)
                // the zoom scales the drawn paragraph; its font size and layout width stay
                .check("the description is drawn a step larger and wraps narrower", ctx -> {
                    var lib = library(ctx);
                    var paragraph = paragraph(ctx);
                    var drawn = ElementBounds.of(paragraph);
                    ctx.log("zoom %.2f, view %s, paragraph %s".formatted(
                        lib.getDescriptionZoom(), ElementBounds.of(lib.descriptionView.viewPort), drawn));
                    // One press must give exactly 1.25, and the drawn width must be the layout
                    // width times 1.25 within half a pixel; for example, a 200 wide paragraph
                    // should draw about 250 wide.
                    return lib.getDescriptionZoom() == 1.25f
                        && Math.abs(drawn.width() - paragraph.getSizeWidth() * 1.25f) < 0.5f
                        && fontSize(paragraph) == baseSize[0]
                        && lib.descriptionZoomOut.isActive();
                })
                // the frame has to reserve the zoomed height so the scroll range covers it
                .check("the scroll range covers the drawn height", ctx -> {
                    var frame = zoomFrame(ctx);
                    var content = frame.getChildren().getFirst();
                    ctx.log("frame %.1f, content %.1f".formatted(frame.getSizeHeight(), content.getSizeHeight()));
                    // The frame's layout height must equal the content height times the zoom; for
                    // example, content 80 high needs a frame about 100 high.
                    return Math.abs(frame.getSizeHeight() - content.getSizeHeight() * 1.25f) < 0.5f;
                })
                .screenshot("01_zoomed")
                .step("press + until the cap", ctx -> {
                    // Six presses are more than enough to reach the cap; the next check expects
                    // the zoom to stop at 2 with the + button disabled.
                    for (int i = 0; i < 6; i++) press(ctx, library(ctx).descriptionZoomIn);
                })
                .frames(3)
                .check("the zoom stops at its maximum", ctx ->
                    library(ctx).getDescriptionZoom() == 2f && !library(ctx).descriptionZoomIn.isActive())
                .check("the title stays inside the description view", ctx -> {
                    var view = ElementBounds.of(library(ctx).descriptionView.viewPort);
                    var title = ElementBounds.of(titleRow(ctx));
                    ctx.log("view %s, title %s".formatted(view, title));
                    // Only the top, left and right edges are held to the viewport with half a
                    // pixel of slack; the bottom is left free because the zoomed content can
                    // scroll.
                    return title.y() >= view.y() - 0.5f
                        && title.x() >= view.x() - 0.5f
                        && title.right() <= view.right() + 0.5f;
                })
                .step("hover the lower part of the zoomed title", ctx -> {
                    var title = ElementBounds.of(titleRow(ctx));
                    // The pointer goes to 80% of the title's drawn height, so the hover check
                    // shows hit testing follows the zoomed drawing at zoom 2.
                    ctx.input().moveTo(title.centerX(), title.y() + title.height() * 0.8f);
                })
                .frames(2)
                .check("the zoomed title takes the hover", ctx -> titleRow(ctx).isSelfOrChildHover())
                .screenshot("02_max_zoom")
                .step("pick another entry and come back", ctx -> {
                    // Clearing the selection and selecting again builds a fresh description, which
                    // must open at the zoom of 2 left by the previous steps.
                    library(ctx).nodeTree.setSelected(Set.of(), true);
                    select(ctx, "test_description");
                })
                .frames(3)
                .check("a new description opens at the chosen zoom", ctx -> {
                    var paragraph = paragraph(ctx);
                    return library(ctx).getDescriptionZoom() == 2f
                        && Math.abs(ElementBounds.of(paragraph).width() - paragraph.getSizeWidth() * 2f) < 0.5f;
                })
                .step("press - back down", ctx -> {
                    // Four presses take the zoom from 2 back to 1 according to the check that
                    // follows, where zoom out becomes disabled again.
                    for (int i = 0; i < 4; i++) press(ctx, library(ctx).descriptionZoomOut);
                })
                .frames(3)
                .check("back to the built size", ctx -> {
                    var lib = library(ctx);
                    var paragraph = paragraph(ctx);
                    var frame = zoomFrame(ctx);
                    // At zoom 1 the drawn width equals the layout width, and the frame no longer
                    // reserves extra height over its content.
                    return lib.getDescriptionZoom() == 1f
                        && Math.abs(ElementBounds.of(paragraph).width() - paragraph.getSizeWidth()) < 0.5f
                        && Math.abs(frame.getSizeHeight() - frame.getChildren().getFirst().getSizeHeight()) < 0.5f
                        && !lib.descriptionZoomOut.isActive();
                })
                .step("aim at the description's outer edge", ctx -> {
                    var lib = library(ctx);
                    var panel = ElementBounds.of(lib.descriptionPanel);
                    // the outer edge is the right one when the panel sits right of the library
                    var onRight = panel.x() > ElementBounds.of(lib).x();
                    // Width is captured before the press, so the check after the drop compares
                    // against the untouched panel.
                    widthBefore[0] = panel.width();
                    // The grip point is one pixel inside the outer edge; for example, a right-side
                    // panel at x 300 and 150 wide gives 449, and a left-side one at x 300 gives
                    // 301. The later drags move by multiples of edge[2], so the same steps widen
                    // the panel on either side.
                    edge[0] = onRight ? panel.x() + panel.width() - 1 : panel.x() + 1;
                    edge[1] = panel.y() + panel.height() / 2f;
                    // the drag direction that widens the panel follows the side
                    edge[2] = onRight ? 1f : -1f;
                    // The pointer is moved onto the edge before the press, so the handle is
                    // hovered when the button goes down.
                    ctx.input().moveTo(edge[0], edge[1]);
                })
                .step("press", ctx -> ctx.input().mouseDown(edge[0], edge[1], 0))
                .step("nudge", ctx -> ctx.input().dragTo(edge[0] + edge[2], edge[1], 0))
                .step("pull out", ctx -> ctx.input().dragTo(edge[0] + 30 * edge[2], edge[1], 0))
                .step("keep pulling", ctx -> ctx.input().dragTo(edge[0] + 60 * edge[2], edge[1], 0))
                .step("drop", ctx -> ctx.input().mouseUp(edge[0] + 60 * edge[2], edge[1], 0))
                .settleMs(150)
                .check("the description got wider and its zoom bar followed", ctx -> {
                    // The drags total 60 pixels outward, after a one-pixel nudge, yet only more
                    // than 40 are required, which leaves slack for clamping; the bar must still
                    // sit on the outer edge afterwards.
                    var lib = library(ctx);
                    var panel = ElementBounds.of(lib.descriptionPanel);
                    ctx.log("width %.1f -> %.1f, bar %s".formatted(
                        widthBefore[0], panel.width(), ElementBounds.of(lib.descriptionZoomBar)));
                    return panel.width() > widthBefore[0] + 40
                        && barOnOuterEdge(lib);
                })
                .screenshot("03_wider_description")
                // showing the library at the screen width puts it against the right edge
                .step("reopen the library against the right edge of the screen", ctx -> {
                    var lib = library(ctx);
                    // a zoom the reopened description is expected to keep
                    lib.setDescriptionZoom(1.5f);
                    // Hiding first, then showing at an x equal to the screen width, leaves no room
                    // right of the library, so the description has to go to its left.
                    lib.hide();
                    lib.show(ctx.requireUI().getScreenWidth(), 70, item -> {});
                })
                .frames(3)
                .step("select Description Test", ctx -> select(ctx, "test_description"))
                .frames(3)
                .check("the description and its zoom bar flip to the left, on screen", ctx -> {
                    var lib = library(ctx);
                    var panel = ElementBounds.of(lib.descriptionPanel);
                    var bar = ElementBounds.of(lib.descriptionZoomBar);
                    ctx.log("library %s, panel %s, bar %s".formatted(
                        ElementBounds.of(lib), panel, bar));
                    // The panel's right edge must not pass the library's left edge, and bar.x() >=
                    // 0 keeps the zoom bar on screen after the flip.
                    return panel.right() <= ElementBounds.of(lib).x() + 0.5f
                        && barOnOuterEdge(lib)
                        && bar.x() >= 0;
                })
                .check("the zoom survives the reopen", ctx -> {
                    var paragraph = paragraph(ctx);
                    // The expected value of 1.5 is the zoom set just before the hide, so this
                    // check proves it outlived the reopen and a new selection.
                    return library(ctx).getDescriptionZoom() == 1.5f
                        && Math.abs(ElementBounds.of(paragraph).width() - paragraph.getSizeWidth() * 1.5f) < 0.5f;
                })
                .screenshot("04_flipped_left");

        // every theme has to style the zoom bar and keep its layout
        for (var theme : THEMES) {
            // Each theme step clears every stylesheet and adds only that theme's lss file, so
            // themes never stack across loop passes. A theme passes the styling check only when it
            // gives the bar a background other than Sprites.BORDER_RT1.
            s.step("switch to " + theme, ctx -> {
                var engine = ctx.requireUI().getStyleEngine();
                engine.clearAllStylesheets();
                engine.addStylesheet(StylesheetManager.INSTANCE.getStylesheetSafe(LDLib2.id("lss/" + theme + ".lss")));
            })
                    .frames(3)
                .check(theme + " styles the zoom bar", ctx ->
                    library(ctx).descriptionZoomBar.getStyle()
                        .getValueImmediate(PropertyRegistry.BACKGROUND) != Sprites.BORDER_RT1)
                .check(theme + " keeps the zoom buttons square and the bar in place", ctx -> {
                    var lib = library(ctx);
                    ctx.log("%s: + %s, bar %s".formatted(
                        theme, ElementBounds.of(lib.descriptionZoomIn), ElementBounds.of(lib.descriptionZoomBar)));
                    return squareButtons(lib) && barOnOuterEdge(lib);
                });
            // All nine themes run their checks, but only the four in SHOT_THEMES are captured as
            // screenshots.
            if (SHOT_THEMES.contains(theme)) s.screenshot("05_theme_" + theme);
        }

        // the library has to show above an open dialog without closing it
        s.step("hide the library and open a dialog over the graph", ctx -> {
            // The library is hidden before the dialog opens, so the later show happens while the
            // dialog is already up.
            library(ctx).hide();
            var dialog = new Dialog();
            dialog.setTitle("a dialog");
            dialog.setAutoClose(false);
            dialog.show(ctx.requireUI());
            // The dialog is kept in the context because the steps and checks below are separate
            // lambdas.
            ctx.put(DIALOG, dialog);
        })
                .frames(3)
                .step("open the library from the dialog", ctx -> {
                    // The library's anchor is set 40 pixels left of and above the centre of the
                    // dialog's overlay, so it lands over the dialog.
                    var center = ElementBounds.of(((Dialog) ctx.get(DIALOG)).overlay).center();
                    library(ctx).show(center.x - 40, center.y - 40, item -> {});
                })
                .frames(3)
                .check("the dialog is still open",
                    ctx -> ((Dialog) ctx.get(DIALOG)).getParent() != null)
                .check("the library is above the dialog", ctx -> {
                    var lib = library(ctx);
                    var center = ElementBounds.of(lib).center();
                    // Hit testing at the library's centre returns the topmost element there; the
                    // check passes only if it is the library or one of its descendants.
                    var hit = ctx.requireUI().hitTestAtScreen(center.x, center.y);
                    ctx.log("hit %s".formatted(hit));
                    return hit != null && (hit == lib || lib.isAncestorOf(hit));
                })
                .screenshot("06_over_a_dialog")
                .step("close both", ctx -> {
                    // Both are closed before closeScreen, so the scenario leaves no overlay
                    // behind.
                    library(ctx).hide();
                    ((Dialog) ctx.get(DIALOG)).close();
                })
                .frames(2)
                .closeScreen();
    }

    /**
     * Each name maps to lss/<name>.lss under the LDLib2 namespace in the theme loop.
     */
    private static final List<String> THEMES = List.of(
        "carbon", "dusk", "latte", "mc", "mint", "modern", "ore", "paper", "plum");
    /**
     * A subset of THEMES that also gets screenshots.
     */
    private static final Set<String> SHOT_THEMES = Set.of("modern", "mc", "ore", "latte");

    /**
     * Queries the single GraphView on screen, where one() expects exactly one, and returns its
     * library; every call resolves it afresh.
     */
    private static ItemLibrary library(TestContext ctx) {
        var view = ctx.query().type(GraphView.class).one().as(GraphView.class);
        return view.itemLibrary;
    }

    /**
     * Finds the entry by searchable name and throws if it is absent, so a missing entry fails the
     * step. It expands the path before selecting so the node is reachable, then selects it as the
     * only one.
     */
    private static void select(TestContext ctx, String registryName) {
        var lib = library(ctx);
        var tree = lib.nodeTree;
        var node = find(tree.getRoot(), registryName);
        if (node == null) throw new IllegalStateException(registryName + " is missing from the item library");
        tree.expandNodeAlongPath(node);
        tree.setSelected(Set.of(node), true);
    }

    /**
     * A click with button 0 at the element's centre, pressed and released with no move between.
     */
    private static void press(TestContext ctx, UIElement button) {
        var center = ElementBounds.of(button).center();
        ctx.input().mouseDown(center.x, center.y, 0);
        ctx.input().mouseUp(center.x, center.y, 0);
    }

    /**
     * Both zoom buttons must have a positive height, so a collapsed button fails. Their width may
     * differ from their height by at most half a pixel.
     */
    private static boolean squareButtons(ItemLibrary lib) {
        for (var button : List.of(lib.descriptionZoomIn, lib.descriptionZoomOut)) {
            if (button.getSizeHeight() <= 0) return false;
            if (Math.abs(button.getSizeWidth() - button.getSizeHeight()) > 0.5f) return false;
        }
        return true;
    }

    /**
     * The bar touches the panel's outer edge and lines up with its top. Which side that edge is
     * depends on where the panel sits next to the library, so both directions are checked.
     */
    private static boolean barOnOuterEdge(ItemLibrary lib) {
        // Each comparison allows one pixel; the side is judged by comparing the panel's x to the
        // library's x, the same test the drag step uses.
        var bar = ElementBounds.of(lib.descriptionZoomBar);
        var panel = ElementBounds.of(lib.descriptionPanel);
        var onRight = panel.x() > ElementBounds.of(lib).x();
        var touches = onRight
            ? Math.abs(bar.x() - panel.right()) < 1f
            : Math.abs(bar.right() - panel.x()) < 1f;
        return touches && Math.abs(bar.y() - panel.y()) < 1f;
    }

    /** The first child of the description view's container, which holds the zoomed content. */
    private static UIElement zoomFrame(TestContext ctx) {
        return library(ctx).descriptionView.viewContainer.getChildren().getFirst();
    }

    /** The title row: the first child of the paragraph's parent. */
    private static UIElement titleRow(TestContext ctx) {
        return paragraph(ctx).getParent().getChildren().getFirst();
    }

    /**
     * Throws instead of returning null, so checks that read the paragraph fail at once when the
     * description is not shown.
     */
    private static TextElement paragraph(TestContext ctx) {
        var found = findParagraph(library(ctx).descriptionView);
        if (found == null) throw new IllegalStateException("no description paragraph on screen");
        return found;
    }

    /**
     * Depth-first from the given element, the first TextElement whose text starts with "This node
     * exists" wins; null means no match anywhere below.
     */
    private static @Nullable TextElement findParagraph(UIElement element) {
        if (element instanceof TextElement text && text.getText().getString().startsWith("This node exists")) {
            return text;
        }
        for (var child : element.getChildren()) {
            var found = findParagraph(child);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads the resolved font size from the text style as it is right now.
     */
    private static float fontSize(TextElement text) {
        return text.getTextStyle().getValueImmediate(PropertyRegistry.FONT_SIZE).floatValue();
    }

    /**
     * Pre-order depth-first search: a null node yields null, the node itself is tested before its
     * children, and the first match found is returned.
     */
    private static @Nullable TreeNode<ItemLibraryItem, Void> find(TreeNode<ItemLibraryItem, Void> node, String registryName) {
        if (node == null) return null;
        if (registryName.equals(node.getKey().getSearchableName())) return node;
        for (var child : node.getChildren()) {
            var found = find(child, registryName);
            if (found != null) return found;
        }
        return null;
    }
}
