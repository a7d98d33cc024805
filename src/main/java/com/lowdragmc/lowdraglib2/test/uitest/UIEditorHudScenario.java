/*
 * A dev-only UI test scenario that drives the UI editor view through its HUD mode. `buildUI` opens
 * a ModularUI holding an editor view on a fixed-size template that is not a HUD, and stores the
 * view in the test context. Every helper reads the view back from there, and the helpers resolve
 * the root from whatever template the editor currently holds. The steps in `define` run in order
 * and lean on one another: values are stored before they are compared, and the new HUD is opened
 * before its regions and save are checked. The pixel checks map a point of the preview back to
 * window pixels through the graph view's offset and scale and the GUI scale.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.client.GameFrameCapture;
import com.lowdragmc.lowdraglib2.editor.resource.FileResourceProvider;
import com.lowdragmc.lowdraglib2.editor.resource.UIResource;
import com.lowdragmc.lowdraglib2.editor.resource.UIResourceProviderContainer;
import com.lowdragmc.lowdraglib2.gui.editor.view.UIEditorView;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.UITemplate;
import com.lowdragmc.lowdraglib2.gui.ui.layout.LayoutProperties;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.gui.ui.styletemplate.Sprites;
import com.lowdragmc.lowdraglib2.gui.util.TreeBuilder;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;
import com.lowdragmc.lowdraglib2.uitest.capture.FrameCapture;
import com.mojang.blaze3d.platform.NativeImage;

import dev.vfyjxf.taffy.style.TaffyDimension;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jetbrains.annotations.Nullable;

import static com.mojang.blaze3d.platform.InputConstants.KEY_Y;
import static com.mojang.blaze3d.platform.InputConstants.KEY_Z;
import static com.mojang.blaze3d.platform.InputConstants.MOD_CONTROL;

/// The UI editor's HUD mode: a HUD is a UI drawn over the game instead of in a screen, so the editor's
/// preview has to show the game behind the UI and a saved HUD has to come back as one.
///
/// The new HUD is opened through `loadTemplate`; the panel menu's HUD item is only checked to be there.
///
/// `hide the HUD again` puts the GUI option and the pitch back afterwards.
@LDLRegisterClient(name = "ui_editor_hud", registry = "ldlib2:ui_scenario", group = "ldlib2",
        environment = RegistrationEnvironment.DEV_ONLY)
public class UIEditorHudScenario implements UIScenario {

    /**
     * Keys under which steps share values through the TestContext; each one is written by one step
     * and read by later steps or the teardown.
     */
    private static final String VIEW = "view";
    private static final String SAVED = "saved";
    private static final String HIDE_GUI = "hide_gui";
    private static final String PITCH = "pitch";
    private static final String SCALE = "scale";

    /**
     * Expected ids of the new HUD root's children in hierarchy order, row by row; `regionIds` is
     * compared to this list as a whole, so that check has to run before the step that moves
     * bottom_right first.
     */
    private static final List<String> REGIONS = List.of(
            "top_left", "top_center", "top_right",
            "middle_left", "middle_center", "middle_right",
            "bottom_left", "bottom_center", "bottom_right");

    @Override
    public void configure(ScenarioOptions options) {
        // The GUI scale set here is the factor `shownAt` multiplies by to turn GUI units into
        // window pixels.
        options.defaultSettleMs(30).tags("editor", "hud").guiScale(2);
    }

    /**
     * The groups depend on order: the root width of 150 set in `buildUI` is what undo must
     * restore, SCALE is stored right before the undo it is compared against, and the "a new HUD"
     * group replaces the template the earlier groups used.
     */
    @Override
    public void define(ScenarioBuilder s) {
        // Saves the player's hideGui option and pitch before changing them so the teardown can put
        // them back; -15 tilts the view upward, so the upper part of the frame is what
        // `showsTheGame` samples as sky.
        s.step("show the HUD and look up a little, the background is the game as it is seen", ctx -> {
            ctx.put(HIDE_GUI, ctx.mc().options.hideGui);
            ctx.put(PITCH, ctx.player().getXRot());
            ctx.mc().options.hideGui = false;
            ctx.player().setXRot(-15f);
        }).teardown("hide the HUD again", ctx -> {
            // A missing HIDE_GUI entry counts as false, and the pitch is restored only if a Float
            // was stored, so the teardown also works when the first step never ran.
            ctx.mc().options.hideGui = Boolean.TRUE.equals(ctx.get(HIDE_GUI));
            if (ctx.get(PITCH) instanceof Float pitch) ctx.player().setXRot(pitch);
        })
                .openModularUI("ui_editor", UIEditorHudScenario::buildUI)
                .awaitScreen(ModularUIScreen.class).awaitModularUI().frames(3)
                .check("a UI that is not a HUD is previewed at the view's size",
                        ctx -> !view(ctx).isHudMode() &&
                                previewWidth(ctx) == (int) view(ctx).graphView.getContentWidth() &&
                                previewHeight(ctx) == (int) view(ctx).graphView.getContentHeight())

                // the toggle turns the preview into the game's screen
                .group("the HUD toggle", g -> g.click("the HUD toggle", UIEditorHudScenario::hudToggle, 0)
                        .check("turns HUD mode on, in the template",
                                ctx -> view(ctx).isHudMode() && view(ctx).getTemplate().isHud())
                        .check("previews at the game screen's size",
                                ctx -> List.of(previewWidth(ctx), previewHeight(ctx)).equals(screenSize(ctx)))
                        .check("with the root filling it", UIEditorHudScenario::rootFillsScreen)
                        .waitUntil("the game's frame is copied for the background",
                                ctx -> GameFrameCapture.target() != null).frames(3)
                        .step("the preview shows the game's frame", UIEditorHudScenario::showsTheGame))

                // while HUD mode is on, the root stays filling the screen even when it is given a size of its own
                .group("the root is kept filling the screen", g -> g
                        .step("give the root a width of its own",
                                ctx -> root(ctx).layout(l -> l.width(50f)))
                        .waitUntil("it fills the screen again", UIEditorHudScenario::rootFillsScreen))

                // turning HUD mode on is an edit, so it can be undone; undoing it fits the preview to the view again
                .group("turning HUD mode on is an edit", g -> g
                        .step("remember the zoom that fits the screen",
                                ctx -> ctx.put(SCALE, view(ctx).graphView.getScale()))
                        .step("focus the editor", ctx -> view(ctx).focus())
                        .key(KEY_Z, MOD_CONTROL)
                        .check("undo turns it off", ctx -> !view(ctx).isHudMode())
                        .check("and gives the root its size back", ctx -> isLength(root(ctx), 150f))
                        .check("previewed at the view's size again",
                                ctx -> previewWidth(ctx) == (int) view(ctx).graphView.getContentWidth())
                        .check("and fitted to it, not left zoomed out to the screen",
                                ctx -> view(ctx).graphView.getScale() > (float) ctx.get(SCALE))
                        .key(KEY_Y, MOD_CONTROL)
                        .check("redo turns it on again", ctx -> view(ctx).isHudMode())
                        .check("with the root filling the screen", UIEditorHudScenario::rootFillsScreen))

                // the running simulation is built at the screen's size, and HUD mode is not turned off while it runs
                .group("the simulation runs as a HUD", g -> g
                        .step("start the simulation", ctx -> view(ctx).startSimulation())
                        .frames(3)
                        .check("at the game screen's size", ctx -> {
                            // The canvas's ModularUI can still be null if the simulation has not
                            // been built yet, so the check tests for null before reading the size.
                            var simulated = view(ctx).canvas.getCanvasModularUI();
                            return view(ctx).canvas.isHud() && simulated != null &&
                                    List.of(simulated.getScreenWidth(), simulated.getScreenHeight())
                                            .equals(screenSize(ctx));
                        })
                        .step("turn HUD mode off while it runs", ctx -> view(ctx).setHudMode(false))
                        .check("it waits for the simulation to stop",
                                ctx -> view(ctx).isHudMode() && view(ctx).canvas.isHud())
                        .step("stop the simulation", ctx -> view(ctx).stopSimulation()))

                // a new HUD is offered in the panel's menu, opens with the root filling the screen and the screen
                // divided into nine regions
                .group("a new HUD", g -> g
                        .check("is offered by the resource panel", UIEditorHudScenario::offersNewHud)
                        .step("open one", ctx -> view(ctx).loadTemplate(
                                UIResourceProviderContainer.createHud(), template -> ctx.put(SAVED, template)))
                        .frames(3)
                        .check("in HUD mode", ctx -> view(ctx).isHudMode())
                        .check("its root filling the screen", UIEditorHudScenario::rootFillsScreen)
                        .checkEquals("with nine regions", REGIONS, UIEditorHudScenario::regionIds)

                        .check("that align nothing of their own", ctx -> REGIONS.stream()
                                .map(id -> region(ctx, id).getLayoutStyle())
                                .allMatch(l -> l.getInline(LayoutProperties.JUSTIFY_CONTENT) == null &&
                                        l.getInline(LayoutProperties.ALIGN_ITEMS) == null))
                        .check("the top left one the top left third",
                                ctx -> isThird(ctx, "top_left", 0, 0))
                        .check("the bottom right one the bottom right third",
                                ctx -> isThird(ctx, "bottom_right", 2, 2))
                        .check("the middle one the middle third",
                                ctx -> isThird(ctx, "middle_center", 1, 1))

                        .step("put something wider and taller than a third in the top left",
                                ctx -> region(ctx, "top_left").addChild(new UIElement().setId("wide")
                                        .layout(l -> l
                                                .width((float) screenSize(ctx).get(0) / 2)
                                                .height((float) screenSize(ctx).get(1) / 2))))
                        .frames(3)
                        .check("the rows and columns stay thirds",
                                ctx -> isThird(ctx, "top_left", 0, 0) &&
                                        isThird(ctx, "middle_center", 1, 1))
                        .step("take it out", ctx -> root(ctx).selectId("wide").findFirst()
                                .ifPresent(UIElement::removeSelf))

                        // sibling order invariants
                        .step("move the bottom right region first in the hierarchy", ctx -> {
                            // Moving the region to index 0 changes only the sibling order; the
                            // following check expects its place on screen to stay bottom right.
                            var region = region(ctx, "bottom_right");
                            region.removeSelf();
                            root(ctx).addChildAt(region, 0);
                        })
                        .frames(3)
                        .check("it stays the bottom right third",
                                ctx -> isThird(ctx, "bottom_right", 2, 2))

                        // saved as one, and a UI that is not a HUD writes no hud field
                        .step("save it", ctx -> {
                            // The template read under SAVED below comes from the callback given to
                            // `loadTemplate` in the "open one" step; these two calls are the save
                            // expected to feed it.
                            view(ctx).markAsDirty();
                            view(ctx).notifySaved();
                        })
                        .check("saved as a HUD",
                                ctx -> ((UITemplate) ctx.get(SAVED)).isHud())
                        .check("and still one written and read back", ctx -> {
                            // The ops come from the frozen registries, so the codec can encode
                            // anything that needs registry access; `getOrThrow` throws on an
                            // encode or parse error, so the check fails instead of returning.
                            var ops = Platform.getFrozenRegistry().createSerializationContext(NbtOps.INSTANCE);
                            var nbt = UITemplate.CODEC.encodeStart(ops, ctx.get(SAVED))
                                    .getOrThrow();
                            return UITemplate.CODEC.parse(ops, nbt).getOrThrow().isHud();
                        })
                        .check("a UI that is not one writes nothing new", ctx -> {
                            var ops = Platform.getFrozenRegistry().createSerializationContext(NbtOps.INSTANCE);
                            // A bare template of one empty element passes only if it encodes to a
                            // CompoundTag that has no "hud" key.
                            var nbt = UITemplate.CODEC.encodeStart(ops, UITemplate.of(new UIElement()))
                                    .getOrThrow();
                            return nbt instanceof CompoundTag tag && !tag.contains("hud");
                        }))
                .closeScreen();
    }

    /**
     * Builds the starting editor: a 150 by 150 root holding a 20 by 20 coloured box, not a HUD.
     */
    private static ModularUI buildUI(TestContext ctx) {
        // A UI that is not a HUD, with a root of a fixed size.
        var root = new UIElement().layout(l -> l.width(150).height(150))
                .addChild(new UIElement().setId("box")
                        .layout(l -> l.width(20).height(20))
                        .style(s -> s.backgroundTexture(new ColorRectTexture(0xFFE04040))));
        // The save callback does nothing; saves are captured only for the template opened later in
        // the "a new HUD" group.
        var view = new UIEditorView().loadTemplate(
                UITemplate.of(root, StylesheetManager.GDP),
                template -> {});
        // The editor view takes the whole screen, so its graph view sets the preview size the
        // non-HUD checks compare against.
        view.layout(l -> l.widthPercent(100).heightPercent(100));
        view.style(s -> s.backgroundTexture(Sprites.RECT_SOLID));
        // Stored before the ModularUI is built so every later step and helper can reach the view
        // through `view`.
        ctx.put(VIEW, view);
        return new ModularUI(UI.of(view, List.of(
                StylesheetManager.INSTANCE.getStylesheetSafe(StylesheetManager.MODERN))), ctx.player());
    }

    private static UIEditorView view(TestContext ctx) {
        // Returns null if `buildUI` has not stored a view yet.
        return ctx.get(VIEW);
    }

    private static UIElement root(TestContext ctx) {
        // The root of the template the editor currently shows; after the new HUD is opened this is
        // the HUD's root, no longer the one built in `buildUI`.
        return view(ctx).getCurrentUI().rootElement;
    }

    private static UIElement hudToggle(TestContext ctx) {
        var header = view(ctx).header;
        // Searches the whole header subtree, so the toggle is found however deeply it is nested.
        var toggle = findByClass(header, "__ui-editor-view_hud-toggle__");
        if (toggle == null) throw new IllegalStateException("no HUD toggle in the header");
        return toggle;
    }

    /**
     * Depth-first and pre-order: the element itself is tested before its children, the first match
     * wins, and null means no element in the subtree has the class.
     */
    @Nullable
    private static UIElement findByClass(UIElement element, String clazz) {
        if (element.hasClass(clazz)) return element;
        for (var child : element.getChildren()) {
            var found = findByClass(child, clazz);
            if (found != null) return found;
        }
        return null;
    }

    /// The window's size in GUI-scaled units, the size a HUD's screen is laid out at.
    private static List<Integer> screenSize(TestContext ctx) {
        var window = ctx.mc().getWindow();
        // Both sizes are in GUI units, the units the preview's screen size and the element sizes
        // are compared in.
        return List.of(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    private static int previewWidth(TestContext ctx) {
        // -1 when there is no preview, so the size checks fail instead of throwing.
        var preview = view(ctx).modularUIPreview.getPreviewModularUI();
        return preview == null ? -1 : preview.getScreenWidth();
    }

    private static int previewHeight(TestContext ctx) {
        var preview = view(ctx).modularUIPreview.getPreviewModularUI();
        return preview == null ? -1 : preview.getScreenHeight();
    }

    /// The root asked for the whole screen and was given it.
    private static boolean rootFillsScreen(TestContext ctx) {
        // Checks both what the root asked for and what layout gave it. A root whose inline width
        // is 100% but which is still laid out at 150 fails, and so does a root that is
        // screen-sized only by chance.
        var root = root(ctx);
        var layout = root.getLayoutStyle();
        var size = screenSize(ctx);
        return isFull(layout.getInline(LayoutProperties.WIDTH))
                && isFull(layout.getInline(LayoutProperties.HEIGHT))
                && near(root.getSizeWidth(), size.get(0))
                && near(root.getSizeHeight(), size.get(1));
    }

    private static boolean isFull(@Nullable TaffyDimension dimension) {
        // Only a percent dimension whose value is exactly 1f counts; a length, a missing inline
        // value or any other percent fails.
        return dimension != null && dimension.isPercent() && dimension.getValue() == 1f;
    }

    private static boolean isLength(UIElement element, float length) {
        var width = element.getLayoutStyle().getInline(LayoutProperties.WIDTH);
        // Exact float comparison against a length dimension; a percent with the same number does
        // not match.
        return width != null && width.isLength() && width.getValue() == length;
    }

    private static boolean near(float a, float b) {
        // Allows one GUI unit of difference to absorb rounding. For example, 426.5 is near 427,
        // but 425.9 is not.
        return Math.abs(a - b) <= 1f;
    }

    private static float rootX(TestContext ctx) {
        return root(ctx).getPositionX();
    }

    private static float rootY(TestContext ctx) {
        return root(ctx).getPositionY();
    }

    private static List<String> regionIds(TestContext ctx) {
        // Ids in the root's current child order, so reordering children changes this list even
        // when the layout stays the same.
        return root(ctx).getChildren().stream().map(UIElement::getId).toList();
    }

    private static UIElement region(TestContext ctx, String id) {
        // Throws rather than returning null, so a missing region fails its check at once with the
        // region's id in the message.
        return root(ctx).selectId(id).findFirst()
                .orElseThrow(() -> new IllegalStateException("no region " + id));
    }

    /// One of the nine thirds, by column and row (both 0 to 2), placed from the root's position.
    private static boolean isThird(TestContext ctx, String id, int column, int row) {
        var region = region(ctx, id);
        // For a 426 by 240 screen a third is 142 by 80, so bottom_right (column 2, row 2) is
        // expected at the root's position plus (284, 160) with size 142 by 80.
        float width = screenSize(ctx).get(0) / 3f;
        float height = screenSize(ctx).get(1) / 3f;
        return near(region.getPositionX(), rootX(ctx) + column * width)
                && near(region.getPositionY(), rootY(ctx) + row * height)
                && near(region.getSizeWidth(), width)
                && near(region.getSizeHeight(), height);
    }

    /// The panel's new-resource menu offers a HUD.
    private static boolean offersNewHud(TestContext ctx) {
        final File folder;
        try {
            // A throwaway folder lets the file provider be built without touching real resources;
            // the finally block removes it on every return path.
            folder = Files.createTempDirectory("ldlib2_ui_editor_hud").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            var provider = new FileResourceProvider<>(UIResource.INSTANCE.getResourceInstance(), folder);
            var container = new UIResourceProviderContainer(provider);
            var menu = TreeBuilder.Menu.start();
            var onCreateMenu = container.getOnCreateMenu();
            // With no create-menu callback nothing can be offered, so the answer is false.
            if (onCreateMenu == null) return false;
            onCreateMenu.accept(container, menu);
            for (var node : menu.build().getChildren()) {
                // Entries are matched by translation key, not by displayed text, and only the
                // menu's top-level children are searched.
                if (TreeBuilder.Menu.getName(node.getKey()).getContents()
                        instanceof TranslatableContents name &&
                        name.getKey().equals("ldlib.gui.editor.menu.add_hud")) {
                    return true;
                }
            }
            return false;
        } finally {
            deleteQuietly(folder);
        }
    }

    private static void deleteQuietly(File file) {
        // `listFiles` returns null for a plain file or on an I/O error; children are removed first
        // because a folder with contents cannot be deleted, and the result of `delete` is ignored.
        var children = file.listFiles();
        if (children != null) for (var child : children) deleteQuietly(child);
        file.delete();
    }

    /// Compares the sky and the hotbar in the copy of the game's frame with the same points shown in the preview.
    private static void showsTheGame(TestContext ctx) {
        var size = screenSize(ctx);
        // 10 GUI pixels above the bottom, on the hotbar.
        float hotbarV = 1f - 10f / size.get(1);
        // `shown` is what the window shows now and `picture` is the editor's copy of the game
        // frame; try-with-resources closes both images.
        try (var shown = FrameCapture.grab();
             var picture = picture()) {
            int pictureSky = pictureAt(picture, 0.5f, 0.25f);
            int pictureHotbar = pictureAt(picture, 0.5f, hotbarV);
            int shownSky = shownAt(ctx, shown, 0.5f, 0.25f);
            int shownHotbar = shownAt(ctx, shown, 0.5f, hotbarV);

            // Without this the two checks below could pass on a uniform image, where every point
            // matches every other.
            ctx.check("the sky and the hotbar differ in the picture",
                    distance(pictureSky, pictureHotbar) > 40,
                    "> 40", distance(pictureSky, pictureHotbar));
            ctx.check("the sky is shown as in the picture",
                    distance(pictureSky, shownSky) <= 30, hex(pictureSky), hex(shownSky));
            ctx.check("the hotbar is shown as in the picture",
                    distance(pictureHotbar, shownHotbar) <= 30, hex(pictureHotbar), hex(shownHotbar));
        }
    }

    private static NativeImage picture() {
        var target = GameFrameCapture.target();
        if (target == null) throw new IllegalStateException("no copy of the game's frame");
        return FrameCapture.grab(target);
    }

    private static int pictureAt(NativeImage picture, float u, float v) {
        // Scales u and v by size minus one so 1f stays inside the image. For example, on an 854
        // wide image u=0.5 gives column 426.
        return picture.getPixel((int) (u * (picture.getWidth() - 1)), (int) (v * (picture.getHeight() - 1)));
    }

    private static int shownAt(TestContext ctx, NativeImage shown, float u, float v) {
        var view = view(ctx);
        var graph = view.graphView;
        var preview = view.modularUIPreview.getPreviewModularUI();

        float originX = graph.contentRoot.getPositionX();
        float originY = graph.contentRoot.getPositionY();
        // The point in the graph's content coordinates: the preview element's place relative to
        // the content root, plus the screen's left offset inside the preview, plus the fraction u
        // of the screen's width.
        float x = view.modularUIPreview.getPositionX() - originX + preview.getLeftPos() + u * preview.getScreenWidth();
        float y = view.modularUIPreview.getPositionY() - originY + preview.getTopPos() + v * preview.getScreenHeight();

        int guiScale = ctx.mc().getWindow().getGuiScale();
        // Applies the graph view's pan and zoom around the content origin, then the GUI scale.
        // With origin 0, x=100, offset 20, zoom 0.5 and GUI scale 2, this gives (0 + 80 × 0.5) × 2
        // = 80.
        float windowX = (originX + (x - graph.getOffsetX()) * graph.getScale()) * guiScale;
        float windowY = (originY + (y - graph.getOffsetY()) * graph.getScale()) * guiScale;
        return shown.getPixel((int) windowX, (int) windowY);
    }

    private static int distance(int a, int b) {
        int distance = 0;
        // Largest difference among the three lowest bytes of the two colours, ignoring the top
        // byte (alpha); 0xFF8090A0 against 0xFF7090B0 gives 16.
        for (int shift = 0; shift < 24; shift += 8) {
            distance = Math.max(distance, Math.abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)));
        }
        return distance;
    }

    private static String hex(int argb) {
        // Drops the top byte and prints the other three from high to low as a six-digit hex colour
        // for the check messages.
        return "#%02x%02x%02x".formatted((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
    }
}
