package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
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
 * Drives the per-node description zoom in a real game: the bar sits against the outer
 * edge of whichever side the description is docked on, the zoom buttons are square,
 * the rescale keeps the font size while the drawn width and the scroll frame grow by
 * the ratio, the built size is the floor, and dragging the description wider keeps
 * the bar against it.
 * <p>The scenario also switches stylesheets at runtime and checks that every theme
 * styles the bar and keeps its layout.
 */
@LDLRegisterClient(name = "ngt_description_controls", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class NgtDescriptionControlsScenario implements UIScenario {

    /**
     * Each name maps to the stylesheet lss/<name>.lss.
     */
    private static final List<String> THEMES = List.of(
            "carbon", "dusk", "latte", "mc", "mint", "modern", "ore", "paper", "plum");

    /** Themes that also get a screenshot. */
    private static final Set<String> SHOT_THEMES = Set.of("modern", "mc", "ore", "latte");

    @Override
    public void configure(ScenarioOptions options) {
        // The toolkit UI is built for the player, so the scenario needs a world.
        options.defaultSettleMs(120).tags("ngt", "item-library").requiresWorld(true);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // Steps run later as separate lambdas, so values they pass on live in one-slot arrays that
        // the lambdas can write to.
        float[] baseSize = new float[1];
        float[] edge = new float[3]; // x and y of the grabbed edge, then the pull direction
        float[] widthBefore = new float[1];
        s.openModularUI("NGT description controls", ctx -> new TestGraphToolkit().createUI(ctx.requirePlayer()))
                .awaitScreen(ModularUIScreen.class).awaitModularUI()
                .awaitElement("#root")
                // Open the library directly through the graph view.
                .step("open the item library", ctx -> library(ctx).show(120, 70, ignored -> {}))
                .frames(3)
                .step("select Description Test", ctx -> select(ctx, "test_description"))
                .frames(3)

                .check("the zoom bar stands against the panel's outer edge", ctx -> {
                    var lib = library(ctx);
                    ctx.log("bar %s, panel %s".formatted(
                            ElementBounds.of(lib.descriptionZoomBar), ElementBounds.of(lib.descriptionPanel)));
                    return lib.descriptionZoomBar.isDisplayed() && barOnOuterEdge(lib);
                })
                .check("the zoom buttons are square", ctx ->
                        squareButtons(library(ctx)))
                .check("zoom out is off at the built size", ctx -> {
                    // Taken before any press, so later checks can show zooming never touches the
                    // font size.
                    baseSize[0] = fontSize(paragraph(ctx));
                    return !library(ctx).descriptionZoomOut.isActive()
                            && library(ctx).descriptionZoomIn.isActive();
                })

                // Up: the description steps, the viewport follows, the text keeps its size
                .step("press +", ctx -> press(ctx, library(ctx).descriptionZoomIn))
                .frames(3)
                .check("the description is drawn a step larger and wraps narrower", ctx -> {
                    var lib = library(ctx);
                    var paragraph = paragraph(ctx);
                    var drawn = ElementBounds.of(paragraph);
                    ctx.log("zoom %.2f, view %s, paragraph %s"
                            .formatted(lib.getDescriptionZoom(), ElementBounds.of(lib.descriptionView.viewPort), drawn));
                    // One press from the built zoom gives 1.25. The paragraph keeps its layout
                    // width and only its drawn width is scaled, so drawn width ≈ layout width ×
                    // 1.25 within half a pixel.
                    return lib.getDescriptionZoom() == 1.25f
                            && Math.abs(drawn.width() - paragraph.getSizeWidth() * 1.25f) < 0.5f
                            && fontSize(paragraph) == baseSize[0]
                            && lib.descriptionZoomOut.isActive();
                })
                .check("the scroll range covers the drawn height", ctx -> {
                    // The frame's height has to cover the scaled content.
                    var frame = zoomFrame(ctx);
                    var content = (UIElement) frame.getChildren().getFirst();
                    ctx.log("frame %.1f, content %.1f"
                            .formatted(frame.getSizeHeight(), content.getSizeHeight()));
                    // The frame must be the content height times the zoom, or the scroll range
                    // would stop short of the scaled text.
                    return Math.abs(frame.getSizeHeight() - content.getSizeHeight() * 1.25f) < 0.5f;
                })
                .screenshot("01_zoomed")

                .step("press + until the cap", ctx -> {
                    // Presses past the cap land on the inactive zoom-in button and must not push
                    // the zoom beyond 2.0.
                    for (int i = 0; i < 6; i++) press(ctx, library(ctx).descriptionZoomIn);
                })
                .frames(3)
                .check("the zoom stops at its maximum", ctx ->
                        library(ctx).getDescriptionZoom() == 2.0f && !library(ctx).descriptionZoomIn.isActive())
                // At max zoom the heading has to stay inside the viewport and take the hover.
                .check("the title stays inside the description view", ctx -> {
                    var view = ElementBounds.of(library(ctx).descriptionView.viewPort);
                    var title = ElementBounds.of(titleRow(ctx));
                    ctx.log("view %s, title %s".formatted(view, title));
                    return title.y() >= view.y() - 0.5f && title.x() >= view.x() - 0.5f
                            && title.right() <= view.right() + 0.5f;
                })
                .step("hover the lower part of the zoomed title", ctx -> {
                    var title = ElementBounds.of(titleRow(ctx));
                    // At zoom 2.0 a box scaled like the paragraph is drawn twice its layout
                    // height, so 0.8 of the drawn height lies past the unscaled box. Hovering
                    // there shows hit testing follows the drawn size.
                    ctx.input().moveTo(title.centerX(), title.y() + title.height() * 0.8f);
                })
                .frames(2)
                .check("the zoomed title takes the hover", ctx ->
                        titleRow(ctx).isSelfOrChildHover())
                .screenshot("02_max_zoom")

                // The zoom is remembered: a new description opens at it
                .step("pick another entry and come back", ctx -> {
                    // Clearing the selection first makes the next select a real change, so the
                    // description is built anew and has to pick up the stored zoom.
                    library(ctx).nodeTree.setSelected(Set.of(), true);
                    select(ctx, "test_description");
                })
                .frames(3)
                .check("a new description opens at the chosen zoom", ctx -> {
                    var paragraph = paragraph(ctx);
                    return library(ctx).getDescriptionZoom() == 2.0f
                            && Math.abs(ElementBounds.of(paragraph).width() - paragraph.getSizeWidth() * 2.0f) < 0.5f;
                })

                // Down the same way: stepped, the built size is the floor, and the
                // drawn size returns to it
                .step("press - back down", ctx -> {
                    // The check below expects exactly 1.0, so this count is tied to how far each
                    // press steps from 2.0.
                    for (int i = 0; i < 4; i++) press(ctx, library(ctx).descriptionZoomOut);
                })
                .frames(3)
                .check("back to the built size", ctx -> {
                    var lib = library(ctx);
                    var paragraph = paragraph(ctx);
                    var frame = zoomFrame(ctx);
                    return lib.getDescriptionZoom() == 1.0f
                            && Math.abs(ElementBounds.of(paragraph).width() - paragraph.getSizeWidth()) < 0.5f
                            && Math.abs(frame.getSizeHeight()
                            - ((UIElement) frame.getChildren().getFirst()).getSizeHeight()) < 0.5f
                            && !lib.descriptionZoomOut.isActive();
                })

                // Grab the description's outer edge a pixel in and drag it outwards,
                // whichever side the description is docked on
                .step("aim at the description's outer edge", ctx -> {
                    var lib = library(ctx);
                    var panel = ElementBounds.of(lib.descriptionPanel);
                    // A panel starting right of the library's own x is docked on the right. The
                    // same test decides the side in barOnOuterEdge.
                    boolean onRight = panel.x() > ElementBounds.of(lib).x();
                    widthBefore[0] = panel.width();
                    // One pixel inside the outer edge, so the press lands on the panel rather than
                    // just outside it.
                    edge[0] = onRight ? panel.x() + panel.width() - 1 : panel.x() + 1;
                    edge[1] = panel.y() + panel.height() / 2;
                    // +1 pulls rightwards when docked right, -1 pulls leftwards when docked left.
                    edge[2] = onRight ? 1 : -1;
                    ctx.input().moveTo(edge[0], edge[1]);
                })
                .step("press", ctx -> ctx.input().mouseDown(edge[0], edge[1], 0))
                .step("nudge", ctx -> ctx.input().dragTo(edge[0] + edge[2], edge[1], 0))
                .step("pull out", ctx -> ctx.input().dragTo(edge[0] + 30 * edge[2], edge[1], 0))
                .step("keep pulling", ctx -> ctx.input().dragTo(edge[0] + 60 * edge[2], edge[1], 0))
                .step("drop", ctx -> ctx.input().mouseUp(edge[0] + 60 * edge[2], edge[1], 0))
                .settleMs(150)
                .check("the description got wider and its zoom bar followed", ctx -> {
                    var lib = library(ctx);
                    var panel = ElementBounds.of(lib.descriptionPanel);
                    ctx.log("width %.1f -> %.1f, bar %s".formatted(widthBefore[0], panel.width(),
                            ElementBounds.of(lib.descriptionZoomBar)));
                    // The pull covers 60 pixels. Asking for more than 40 leaves 20 pixels of slack
                    // while still ruling out a drag that did nothing.
                    return panel.width() > widthBefore[0] + 40 && barOnOuterEdge(lib);
                })
                .screenshot("03_wider_description")

                // Reopened at the right edge of the screen, the description docks on the
                // left; the zoom set before hiding survives the reopen.
                .step("reopen the library against the right edge of the screen", ctx -> {
                    var lib = library(ctx);
                    // The zoom is set before hiding, so the later check proves it outlives hide
                    // and show.
                    lib.setDescriptionZoom(1.5f);
                    lib.hide();
                    // Opening at the screen's full width leaves no room on the right, which should
                    // dock the description on the left.
                    lib.show(ctx.requireUI().getScreenWidth(), 70, ignored -> {});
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
                    // The panel ending at or before the library's left edge means it flipped to
                    // the left.
                    return panel.right() <= ElementBounds.of(lib).x() + 0.5f
                            && barOnOuterEdge(lib)
                            // The bar stays on screen
                            && bar.x() >= 0;
                })
                .check("the zoom survives the reopen", ctx -> {
                    var paragraph = paragraph(ctx);
                    return library(ctx).getDescriptionZoom() == 1.5f
                            && Math.abs(ElementBounds.of(paragraph).width() - paragraph.getSizeWidth() * 1.5f) < 0.5f;
                })
                .screenshot("04_flipped_left");

        // Live theme switches stay the last checks, so everything before measures the
        // library as it was built.
        for (String theme : THEMES) {
            s.step("switch to " + theme, ctx -> {
                        var engine = ctx.requireUI().getStyleEngine();
                        // Stylesheets would otherwise stack, and each theme has to be measured on
                        // its own.
                        engine.clearAllStylesheets();
                        engine.addStylesheet(StylesheetManager.INSTANCE.getStylesheetSafe(
                                LDLib2.id("lss/" + theme + ".lss")));
                    })
                    .frames(3)
                    // A styled zoom bar has a background other than Sprites.BORDER_RT1
                    .check(theme + " styles the zoom bar", ctx ->
                            library(ctx).descriptionZoomBar.getStyle()
                                    .getValueImmediate(PropertyRegistry.BACKGROUND) != Sprites.BORDER_RT1)
                    .check(theme + " keeps the zoom buttons square and the bar in place", ctx -> {
                        var lib = library(ctx);
                        ctx.log("%s: + %s, bar %s".formatted(theme,
                                ElementBounds.of(lib.descriptionZoomIn),
                                ElementBounds.of(lib.descriptionZoomBar)));
                        return squareButtons(lib) && barOnOuterEdge(lib);
                    });

            // Only a few themes are captured, to keep the screenshots few.
            if (SHOT_THEMES.contains(theme)) s.screenshot("05_theme_" + theme);
        }
        s.closeScreen();
    }

    private static ItemLibrary library(TestContext ctx) {
        // Expects exactly one graph view on screen.
        return ctx.query().type(GraphView.class).one().as(GraphView.class).itemLibrary;
    }

    // Select the entry the way a player does: expand the path, then select the node.
    private static void select(TestContext ctx, String registryName) {
        var tree = library(ctx).nodeTree;
        var node = find(tree.getRoot(), registryName);
        // Fails the scenario with a clear message instead of a null further on.
        if (node == null) throw new IllegalStateException(registryName + " is missing from the item library");
        // Expanding the path first matches what a player must do before the node can be seen and
        // selected.
        tree.expandNodeAlongPath(node);
        tree.setSelected(Set.of(node), true);
    }

    private static void press(TestContext ctx, UIElement button) {
        // A press is a left-button down and up at the button's centre with no frames between.
        var center = ElementBounds.of(button).center();
        ctx.input().mouseDown(center.x, center.y, 0);
        ctx.input().mouseUp(center.x, center.y, 0);
    }

    private static boolean squareButtons(ItemLibrary lib) {
        for (var button : List.of(lib.descriptionZoomIn, lib.descriptionZoomOut)) {
            // A zero height would make width and height trivially equal, so an unlaid-out button
            // is rejected.
            if (button.getSizeHeight() <= 0 || Math.abs(button.getSizeWidth() - button.getSizeHeight()) > 0.5f) {
                return false;
            }
        }
        return true;
    }

    /**
     * The zoom bar touches the description panel's outer edge, on the side away from
     * the library's body, and is aligned with the panel's top.
     */
    private static boolean barOnOuterEdge(ItemLibrary lib) {
        var bar = ElementBounds.of(lib.descriptionZoomBar);
        var panel = ElementBounds.of(lib.descriptionPanel);
        boolean onRight = panel.x() > ElementBounds.of(lib).x();
        // Touching means within one pixel of the panel's outer side, which is right when docked
        // right and left when docked left.
        boolean touches = onRight
                ? Math.abs(bar.x() - panel.right()) < 1
                : Math.abs(bar.right() - panel.x()) < 1;
        // The bar's top must also line up with the panel's top within one pixel.
        return touches && Math.abs(bar.y() - panel.y()) < 1;
    }

    /** The frame handed to the scroll view; its height has to cover the drawn text. */
    private static UIElement zoomFrame(TestContext ctx) {
        // The scroll view's first child is the frame that is resized to the scaled content.
        return (UIElement) library(ctx).descriptionView.viewContainer.getChildren().getFirst();
    }

    /** The heading block, to prove it can still be reached once zoomed. */
    private static UIElement titleRow(TestContext ctx) {
        // The title row is the first child of the parent the paragraph lives in.
        return (UIElement) paragraph(ctx).getParent().getChildren().getFirst();
    }

    private static TextElement paragraph(TestContext ctx) {
        TextElement found = findParagraph(library(ctx).descriptionView);
        if (found == null) throw new IllegalStateException("no description paragraph on screen");
        return found;
    }

    // Depth-first search for the description's body text.
    @Nullable
    private static TextElement findParagraph(UIElement element) {
        // The body text is found by its opening words; the first match in depth-first order wins.
        if (element instanceof TextElement text && text.getText().getString().startsWith("This node exists")) {
            return text;
        }
        for (var child : element.getChildren()) {
            var found = findParagraph(child);
            if (found != null) return found;
        }
        return null;
    }

    private static float fontSize(TextElement text) {
        return text.getTextStyle().getValueImmediate(PropertyRegistry.FONT_SIZE).floatValue();
    }

    @Nullable
    private static TreeNode<ItemLibraryItem, Void> find(TreeNode<ItemLibraryItem, Void> node, String registryName) {
        if (node == null) return null;
        // Entries are matched by their searchable name.
        if (registryName.equals(node.getKey().getSearchableName())) return node;
        for (var child : node.getChildren()) {
            var found = find(child, registryName);
            if (found != null) return found;
        }
        return null;
    }
}
