/*
 * Builds a test screen and runs a sequence of checks on it. The screen holds a column of
 * dropdowns, a node-graph editor, a host scaled by 2 with a colour dialog and a very wide
 * selector, and a selector pinned to the bottom edge. The checks measure two things: whether
 * dropdown previews stop before their arrow, and whether anchored dialogs match the drawn width of
 * their anchor, clamped to [50, screen]. The steps run strictly in order, and one `LayoutWatch` is
 * shared between the wide and bottom groups. The scaled host is hidden before the zoom groups, and
 * the node must be laid out before any node lookup, because `find` throws when nothing matches.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.configurator.ui.HDRColorConfigurator;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.Icons;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.GraphView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.SearchComponent;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.utils.UIElementProvider;
import com.lowdragmc.lowdraglib2.math.HDRColor;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeElement;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.OptionTestNode;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;

/// Measures `Selector` and `SearchComponent` previews against their arrows, and anchored dialogs
/// against the drawn width of their anchors: under a `scale(2)` ancestor, at the bottom edge of
/// the screen, and inside a node-graph canvas that is zoomed in and out.
@LDLRegisterClient(name = "ngt_selector_dialog_scale", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class NgtSelectorDialogScaleScenario implements UIScenario {
    /**
     * Used both as a candidate and as the selected value, so every 110-wide preview starts out
     * holding text far wider than itself.
     */
    private static final String LONG_TEXT = "A candidate whose name is far too long to fit";
    /**
     * Pairs the long entry with a short one, so each dropdown list has both a case that overflows
     * and one that fits.
     */
    private static final List<String> CANDIDATES = List.of(LONG_TEXT, "short");
    /// One selector per kind of candidate UI, each checked for a clipped preview.
    private static final List<String> SELECTOR_IDS = List.of("#plain", "#icon_text", "#adaptive", "#fixed");

    @Override
    public void configure(ScenarioOptions options) {
        // Sets a default settle time of 60 ms and fixes the GUI scale at 2, so all screen-unit
        // measurements below are taken at that scale.
        options.defaultSettleMs(60)
                .tags("graph", "ngt", "selector")
                .guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // Created once, outside the steps, so each `start` step and its later `verify` step see
        // the same counter across the intervening frames.
        var watch = new LayoutWatch();
        // Every later node lookup goes through `find`, which throws if the node has no selector or
        // search component, so the wait for exactly one node element must come first.
        s.openModularUI("graph editor beside a column of dropdowns", NgtSelectorDialogScaleScenario::buildUI)
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .awaitElement("#graph")
                // the node is laid out, so both the selector and the search component are attached
                .waitUntil("the node is laid out", ctx -> ctx.count(".__node-element__") == 1)

                .step("give the node's selector a long candidate name", ctx ->
                        nodeSelector(ctx).setCandidateUIProvider(UIElementProvider.text(
                                v -> Component.literal(LONG_TEXT + " (" + v + ")"))))
                .settleMs(150)

                // The preview must clip its content and end before the arrow.
                .group("the preview keeps its content clear of the arrow", g -> {
                    // Adds one step per id; the loop variable is effectively final, so each lambda
                    // captures its own id.
                    for (String id : SELECTOR_IDS) {
                        // `ctx.el(...)` yields an untyped element, hence the raw `Selector` cast.
                        g.step("measure " + id, ctx -> checkSelectorPreview(ctx, id, (Selector) ctx.el(id).element()));
                    }
                    // The search component is checked without an arrow icon, so its own right edge
                    // serves as the limit.
                    g.step("measure #search", ctx -> {
                        SearchComponent search = ctx.el("#search").as(SearchComponent.class);
                        // Passing the component's right edge as the limit only requires that the
                        // preview not spill past the component itself.
                        checkPreview(ctx, "#search", search.preview, ElementBounds.of(search).right());
                    });
                    g.screenshotElement("01_previews", "#column");
                })

                // Hovering the long previews starts their text rolling.
                .group("hovering rolls the text inside the preview", g -> g
                .hover("#plain").settleMs(400).screenshotElement("02_rolling_plain", "#column")
                .hover("#adaptive").settleMs(400).screenshotElement("03_rolling_adaptive", "#column"))

                // A dialog opened under a scaled ancestor must be as wide as its anchor is drawn,
                // capped by the screen.
                .group("under a scale(2) ancestor", g -> g
                .step("open the hdr color dialog", ctx -> ctx.el("#hdr").as(HDRColorConfigurator.class).show())
                .settleMs(120)
                .step("measure the hdr color dialog", ctx -> {
                    HDRColorConfigurator hdr = ctx.el("#hdr").as(HDRColorConfigurator.class);
                    // The anchor is 60 wide in layout under a scale(2) host, so a correct dialog
                    // is about 120 wide (unless the screen is narrower).
                    checkDialogWidth(ctx, "hdr color", hdr, hdr.dialog);
                })
                .step("close the hdr color dialog", ctx -> ctx.el("#hdr").as(HDRColorConfigurator.class).hide())
                // a selector drawn wider than the screen: its dialog is capped at the screen width
                .step("open the selector wider than the screen", ctx -> selector(ctx, "#wide").show())
                .settleMs(120)
                .step("measure its dialog", ctx -> {
                    // `selector` re-reads the element on each call, so this step measures the
                    // instance that was actually opened.
                    var wide = selector(ctx, "#wide");
                    // The screen width is read from the ModularUI, in the same units as
                    // `ElementBounds`.
                    float screen = wide.getModularUI().getScreenWidth();
                    // Confirms the capping branch is reached: 1100 layout units times the scale of
                    // 2 gives about 2200 drawn, which is far past the screen.
                    ctx.check("the selector is drawn wider than the screen",
                            ElementBounds.of(wide).width() > screen,
                            "> " + screen, ElementBounds.of(wide).width());
                    // With 2200 drawn, the expected width becomes `min(2200, screen)`, which is
                    // the screen width.
                    checkDialogWidth(ctx, "wide selector", wide, wide.dialog);
                })
                // once open, the dialog must not be moved by further layout passes
                .step("watch the dialog's layout", ctx -> watch.start(selector(ctx, "#wide").dialog))
                .frames(3)
                .step("the dialog has settled", ctx -> watch.verify(ctx, "wide selector"))
                .screenshot("04_wide_selector")
                .step("close it", ctx -> selector(ctx, "#wide").hide())
                .step("clear the scaled host off the graph",
                        ctx -> ctx.el("#scaled").element().setDisplay(false)))

                // too tall for what is left below the anchor: the dialog must be lifted so it
                // stays on screen
                .group("at the bottom edge, the dialog is lifted onto the screen", g -> g
                .step("open the bottom selector", ctx -> selector(ctx, "#bottom").show())
                .settleMs(120)
                .step("measure its dialog", ctx -> {
                    // The selector is pinned 2 units above the root's bottom, so almost no room is
                    // left beneath it.
                    var bottom = selector(ctx, "#bottom");
                    float screen = bottom.getModularUI().getScreenHeight();
                    // Bounds are taken after the 120 ms settle, so this is where the dialog
                    // actually ended up.
                    var dialog = ElementBounds.of(bottom.dialog);
                    // Guard showing the lift case is really exercised: the selector's bottom plus
                    // the dialog's height must exceed the screen height.
                    ctx.check("the dialog would not fit below the selector",
                            ElementBounds.of(bottom).bottom() + dialog.height() > screen,
                            "> " + screen, ElementBounds.of(bottom).bottom() + dialog.height());
                    // Allows half a unit of rounding at each screen edge.
                    ctx.check("the dialog stays on screen",
                            dialog.y() >= -0.5f && dialog.bottom() <= screen + 0.5f,
                            "[0, " + screen + "]", "[" + dialog.y() + ", " + dialog.bottom() + "]");
                    // Width is checked as well, so lifting the dialog must not change its size.
                    checkDialogWidth(ctx, "bottom selector", bottom, bottom.dialog);
                })
                .step("watch the dialog's layout", ctx -> watch.start(selector(ctx, "#bottom").dialog))
                .frames(3)
                .step("the dialog has settled", ctx -> watch.verify(ctx, "bottom selector"))
                .screenshot("05_bottom_selector")
                .step("close it", ctx -> selector(ctx, "#bottom").hide()))

                // ── Dialogs opened from the node, at a zoom other than 1:1 ────────────────────
                // The dialogs must match the width their anchor is drawn at under the canvas zoom.
                .group("zoomed in, the node's dialogs match their anchors", g -> g
                .step("zoom to 2 (the toolkit's max) on the node", ctx -> zoomOnNode(ctx, 2.0f))
                .settleMs(150)
                .step("measure the node's selector",
                        ctx -> checkSelectorPreview(ctx, "node selector", nodeSelector(ctx)))
                .step("open the selector", ctx -> nodeSelector(ctx).show())
                .settleMs(120)
                .step("measure the selector dialog", ctx -> {
                    // Looked up again after the zoom, since this step runs on a later frame than
                    // the zoom.
                    var selector = nodeSelector(ctx);
                    // At zoom 2 the anchor is drawn at twice its layout width, so the expected
                    // dialog width doubles too (capped at the screen width).
                    checkDialogWidth(ctx, "selector", selector, selector.dialog);
                })
                .screenshot("06_zoomed_selector")
                .step("close the selector", ctx -> nodeSelector(ctx).hide())
                .step("open the search component", ctx -> nodeSearch(ctx).show())
                .settleMs(120)
                .step("measure the search dialog", ctx -> {
                    // The search component is found by type in the same node subtree as the
                    // selector.
                    var search = nodeSearch(ctx);
                    // The same [50, screen] rule as the selector applies to the search dialog.
                    checkDialogWidth(ctx, "search component", search, search.dialog);
                })
                .screenshot("07_zoomed_search")
                .step("close the search component", ctx -> nodeSearch(ctx).hide()))

                .group("zoomed out, the dialog keeps its floor", g -> g
                .step("zoom to 0.4 on the node", ctx -> zoomOnNode(ctx, 0.4f))
                .settleMs(150)
                .step("open the selector", ctx -> nodeSelector(ctx).show())
                .settleMs(120)
                .step("measure the selector dialog", ctx -> {
                    // At zoom 0.4, any anchor narrower than 125 layout units is drawn under 50.
                    var selector = nodeSelector(ctx);
                    // The selector is drawn narrower than 50, so the dialog falls back to the floor.
                    ctx.check("the selector is drawn under the floor",
                            ElementBounds.of(selector).width() < 50,
                            "< 50", ElementBounds.of(selector).width());
                    // Here `expected` resolves to the floor, e.g. a 44-wide drawing gives
                    // `max(min(44, screen), 50)` = 50.
                    checkDialogWidth(ctx, "selector", selector, selector.dialog);
                })
                .screenshot("08_zoomed_out_selector")
                .step("close the selector", ctx -> nodeSelector(ctx).hide()))

                .closeScreen();
    }

    // ── measurements ──

    /// The dialog must be as wide as the anchor is drawn on screen, clamped to [50, screen width],
    /// and must stay on screen.
    private static void checkDialogWidth(TestContext ctx, String name, UIElement anchor, UIElement dialog) {
        // The drawn width comes from on-screen bounds, so it includes ancestor scale and canvas
        // zoom; `getSizeWidth` is the unscaled layout width, logged only for comparison.
        float drawn = ElementBounds.of(anchor).width();
        float screen = anchor.getModularUI().getScreenWidth();
        // Clamp order: cap at the screen first, then raise to 50. With a 120 drawn width on a
        // wider screen, expected is 120.
        float expected = Math.max(Math.min(drawn, screen), 50);
        var bounds = ElementBounds.of(dialog);
        ctx.log("%s: drawn %.1f, layout %.1f, screen %.1f, dialog [%.1f, %.1f]".formatted(
                name, drawn, anchor.getSizeWidth(), screen, bounds.x(), bounds.right()));
        // Passes when the dialog width is within one unit of the expected width.
        ctx.check(name + ": the dialog is as wide as the drawn anchor, within [50, screen]",
                Math.abs(bounds.width() - expected) < 1, expected, bounds.width());
        // The same half-unit tolerance at both edges as the bottom-edge check.
        ctx.check(name + ": the dialog stays on screen",
                bounds.x() >= -0.5f && bounds.right() <= screen + 0.5f,
                "[0, " + screen + "]", "[" + bounds.x() + ", " + bounds.right() + "]");
    }

    /// The preview must end before the arrow icon, and the arrow must stay inside the selector.
    private static void checkSelectorPreview(TestContext ctx, String name, Selector<?> selector) {
        // The left edge of the arrow icon is the limit the preview must stay before.
        var icon = ElementBounds.of(selector.buttonIcon);
        checkPreview(ctx, name, selector.preview, icon.x());
        // The arrow may exceed the selector's right edge by at most 0.5.
        ctx.check(name + ": the arrow stays inside the selector",
                icon.right() <= ElementBounds.of(selector).right() + 0.5f,
                "<= " + ElementBounds.of(selector).right(), icon.right());
    }

    /// The preview clips its overflow, ends before `limit`, and its first child ends inside it.
    private static void checkPreview(TestContext ctx, String name, UIElement preview, float limit) {
        // The box is the preview's drawn bounds, in screen units.
        var box = ElementBounds.of(preview);
        // With no children, `content` is null; the last check then fails instead of throwing, and
        // the log prints "-".
        var content = preview.getChildren().isEmpty() ? null : ElementBounds.of(preview.getChildren().getFirst());
        ctx.log("%s: preview [%.1f, %.1f] content %s limit %.1f".formatted(
                name, box.x(), box.right(),
                content == null ? "-" : "[%.1f, %.1f]".formatted(content.x(), content.right()), limit));
        // Clipping is read from the preview's style flag, not from the measured bounds.
        ctx.check(name + ": the preview clips what it holds", !preview.getStyle().overflowVisible());
        ctx.check(name + ": the preview ends before " + limit,
                box.right() <= limit + 0.5f, "<= " + limit, box.right());
        // Only the first child is measured, so for the fixed 160-wide candidate this compares the
        // wrapper's drawn right edge, not the inner label's.
        ctx.check(name + ": what it holds ends inside the preview",
                content != null && content.right() <= box.right() + 0.5f,
                "<= " + box.right(), content == null ? "-" : content.right());
    }

    /**
     * Sets the canvas zoom by fitting it to a chosen window rather than setting the scale
     * directly, then checks the resulting scale.
     */
    private static void zoomOnNode(TestContext ctx, float scale) {
        // fit the canvas to a window starting 10 units before the node, sized so the zoom becomes `scale`
        GraphView canvas = ctx.el("#graph").as(
                com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView.class).graphView;
        // The class selector matches the single node created in `buildUI`.
        var node = ctx.el(".__node-element__").element();
        // Node coordinates are shifted by the canvas content origin, giving a window that starts
        // 10 units before the node.
        float x = node.getPositionX() - canvas.getContentX() - 10;
        float y = node.getPositionY() - canvas.getContentY() - 10;
        // The window is the content size divided by `scale`. Fitting it back into the content
        // gives that zoom: for a 300-wide content and scale 2, the window is 150 wide.
        canvas.fit(x, y,
                x + canvas.getContentWidth() / scale,
                y + canvas.getContentHeight() / scale, 0.01f);
        // Accepts the zoom if it is within 0.01 of the target.
        ctx.check("the canvas is at zoom " + scale, Math.abs(canvas.getScale() - scale) < 0.01f,
                scale, canvas.getScale());
    }

    private static Selector<String> selector(TestContext ctx, String id) {
        // Unchecked raw cast; the result is correct only for ids that point at `Selector<String>`
        // instances.
        return (Selector) ctx.el(id).element();
    }

    private static Selector<Object> nodeSelector(TestContext ctx) {
        // Returns the first selector met in a depth-first walk of the node's subtree.
        return find(ctx.el(".__node-element__").as(NodeElement.class), Selector.class);
    }

    private static SearchComponent<?> nodeSearch(TestContext ctx) {
        // Same depth-first search, here for the node's search component.
        return find(ctx.el(".__node-element__").as(NodeElement.class), SearchComponent.class);
    }

    /// The first element of the given type in the subtree; throws if there is none.
    private static <T extends UIElement> T find(UIElement root, Class<T> type) {
        // Wraps the nullable search so callers never get null.
        var found = findOrNull(root, type);
        if (found == null) {
            // The message names the missing type, e.g. "the node has no Selector".
            throw new IllegalStateException("the node has no " + type.getSimpleName());
        }
        return found;
    }

    @Nullable
    private static <T extends UIElement> T findOrNull(UIElement element, Class<T> type) {
        // Pre-order check: the element itself is tested before its children, so a matching root is
        // returned directly.
        if (type.isInstance(element)) {
            return type.cast(element);
        }
        // Children are searched in order, and the first subtree with a match wins.
        for (var child : element.getChildren()) {
            var found = findOrNull(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /// Counts `layoutChanged` events on a dialog between `start` and `verify`.
    private static final class LayoutWatch {
        /**
         * Incremented by `counter` on each `layoutChanged` event, and reset to zero in `start`.
         */
        private int moves;
        /**
         * Held in a field so that `removeEventListener` receives the same listener instance that
         * was added.
         */
        private final UIEventListener counter = e -> moves++;
        @Nullable
        private UIElement target;

        /**
         * Each start clears the old target's listener first, so reusing the watch on another
         * dialog does not keep counting the previous one.
         */
        void start(UIElement target) {
            stop();
            moves = 0;
            this.target = target;
            // Counting starts only after registration, so layout changes made before this step are
            // not counted.
            target.addEventListener("layoutChanged", counter);
        }

        void verify(TestContext ctx, String name) {
            // Detaches before checking, so any later layout of the closed dialog cannot change the
            // count.
            stop();
            // Zero events across the three frames means the open dialog was never moved.
            ctx.check("no layout pass moved the " + name + " dialog", moves == 0, 0, moves);
        }

        private void stop() {
            // A null target, as before the first `start` or after a `verify`, needs no removal.
            if (target != null) {
                target.removeEventListener("layoutChanged", counter);
            }
            // Cleared so that a repeated `stop` does nothing.
            target = null;
        }
    }

    // ── screen ──

    private static Component text(@Nullable String value) {
        // A null value is shown as "---", so empty selections still render visible text.
        return Component.literal(value == null ? "---" : value);
    }

    /**
     * A label that sizes to its text, rolls that text on hover, and hides overflow; it is used to
     * test adaptive candidate UIs.
     */
    private static Label adaptiveLabel(@Nullable String value) {
        return (Label) new Label()
                .textStyle(style -> style
                        .adaptiveWidth(true)
                        .textWrap(TextWrap.HOVER_ROLL)
                        .textAlignVertical(Vertical.CENTER))
                .setText(text(value))
                .setOverflowVisible(false);
    }

    /**
     * Each selector lists `CANDIDATES` and starts with the long entry selected, so its preview
     * overflows from the first frame.
     */
    private static Selector<String> longSelector(String id, float width, UIElementProvider<String> provider) {
        var selector = new Selector<String>();
        selector.setId(id);
        // The layout width sets the room available to the preview and arrow; 1100 is used for the
        // wider-than-screen case.
        selector.layout(layout -> layout.width(width));
        selector.setCandidateUIProvider(provider);
        selector.setCandidates(CANDIDATES);
        selector.setSelected(LONG_TEXT, false);
        return selector;
    }

    /**
     * Lays out a full-size row: the column, then the graph editor filling the rest, with the
     * scaled host and bottom selector positioned absolutely over it.
     */
    private static ModularUI buildUI(TestContext ctx) {
        UIElement root = new UIElement().setId("root");
        root.layout(layout -> {
            layout.widthPercent(100);
            layout.heightPercent(100);
            layout.flexDirection(FlexDirection.ROW);
        });

        // Narrower than the selected text.
        var search = new SearchComponent<String>();
        search.setId("search");
        // 110 units is narrower than the selected text, so the search preview has to clip.
        search.layout(layout -> layout.width(110));
        search.setCandidateUIProvider(NgtSelectorDialogScaleScenario::adaptiveLabel);
        search.setSelected(LONG_TEXT, false);

        // Unscaled column: one selector per kind of candidate UI, plus the search component.
        UIElement column = new UIElement().setId("column");
        column.layout(layout -> {
            // A 130 width minus 10 padding on each side leaves exactly 110 for each child,
            // matching the selector width.
            layout.width(130);
            layout.paddingAll(10);
            layout.gapAll(6);
        });
        // The four selectors match the ids in `SELECTOR_IDS` once prefixed with "#".
        column.addChildren(
                longSelector("plain", 110, UIElementProvider.text(NgtSelectorDialogScaleScenario::text)),
                longSelector("icon_text", 110, UIElementProvider.iconText(
                        v -> Icons.DOWN_ARROW_NO_BAR, NgtSelectorDialogScaleScenario::text)),
                longSelector("adaptive", 110, NgtSelectorDialogScaleScenario::adaptiveLabel),
                // a candidate UI with a fixed width wider than the selector
                longSelector("fixed", 110, v -> new UIElement()
                        .layout(layout -> layout.width(160).height(10))
                        .addChild(new Label().setText(text(v)))),
                search);

        // Starts white with a no-op change callback, since only its dialog's geometry is tested.
        HDRColorConfigurator hdr = new HDRColorConfigurator("hdr", HDRColor::white, c -> {}, HDRColor.white(), false);
        hdr.setId("hdr");
        // 60 layout units wide, drawn as 120 under the scale(2) parent.
        hdr.layout(layout -> layout.width(60));
        // scaled by 2 about its top-left corner
        UIElement scaled = new UIElement().setId("scaled");
        scaled.layout(layout -> {
            // Absolute positioning keeps the scaled host out of the row's flex layout.
            layout.positionType(TaffyPosition.ABSOLUTE);
            layout.left(10);
            layout.top(140);
            layout.gapAll(6);
        });
        // With a pivot at the top-left, scaling grows the host right and down from (10, 140)
        // instead of around its centre.
        scaled.transform(transform -> transform.pivot(0, 0).scale(2));
        // the second child is a selector wider than the screen
        scaled.addChildren(hdr,
                longSelector("wide", 1100, UIElementProvider.text(NgtSelectorDialogScaleScenario::text)));

        // fills the rest of the row
        var editor = new com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView();
        editor.setId("graph");
        editor.layout(layout -> {
            // flex 1 gives the editor whatever width the 130-wide column leaves in the row.
            layout.flex(1);
            layout.heightPercent(100);
        });

        // Pinned near the bottom edge, so its dialog does not fit below it.
        var bottom = longSelector("bottom", 110, UIElementProvider.text(NgtSelectorDialogScaleScenario::text));
        bottom.layout(layout -> {
            layout.positionType(TaffyPosition.ABSOLUTE);
            layout.left(10);
            // Anchored 2 units above the root's bottom edge, which leaves no room for a dialog
            // below.
            layout.bottom(2);
        });

        // The editor is the only flex-sized child; the last two are absolute, so they overlay it
        // without taking row space.
        root.addChildren(column, editor, scaled, bottom);

        // A node holding a selector and a search component, used by the zoom groups.
        var graph = new TestGraph();
        // One node at the origin; this is what `count(".__node-element__") == 1` waits for.
        graph.graphModel.createNodeModel(new OptionTestNode(), new Vector2f(0, 0));
        editor.loadGraph(graph);

        // The screen is bound to the test player from the context.
        return new ModularUI(UI.of(root), ctx.player());
    }
}
