/*
 * Drives an editor test in two phases against real mouse and keyboard input, with all file work
 * done in scratch folders under the game directory. The first phase adds a file-backed colour
 * provider with four entries and exercises selection, batch copy and remove with undo, and inline
 * rename in its grid. The second phase points the asset browser at a scratch folder and exercises
 * selection, copy and paste, delete, drag-move and rename on real files, then deletes colour files
 * through the browser and checks that the provider loses them. Steps share state only through
 * context keys, and the teardown reads those keys to remove the provider, restore the original
 * display settings and delete both folders. The private helpers build reusable step sequences or
 * look up elements by their visible label text.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.editor.resource.ColorsResource;
import com.lowdragmc.lowdraglib2.editor.resource.FileResourceProvider;
import com.lowdragmc.lowdraglib2.editor.resource.IResourcePath;
import com.lowdragmc.lowdraglib2.editor.resource.Resource;
import com.lowdragmc.lowdraglib2.editor.resource.ResourceInstance;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.ViewContainer;
import com.lowdragmc.lowdraglib2.editor.ui.browser.AssetBrowser;
import com.lowdragmc.lowdraglib2.editor.ui.browser.FileOps;
import com.lowdragmc.lowdraglib2.editor.ui.resource.ResourceContainer;
import com.lowdragmc.lowdraglib2.editor.ui.resource.ResourceProviderContainer;
import com.lowdragmc.lowdraglib2.editor.ui.view.ResourceView;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Tab;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.TestEditor;
import com.lowdragmc.lowdraglib2.test.TestProject;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.ElementRef;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/// End-to-end coverage of editor resource selection: multi-select (plain / ctrl+click /
/// shift+click / marquee drag selection), batch context-menu operations with undo, the
/// wide inline rename field (Enter commits, Escape cancels), and the [AssetBrowser]'s
/// multi-select, marquee, copy/paste, delete, drag-move and rename. Mouse interactions
/// drive the real input pipeline via `ctx.input()`.
@LDLRegisterClient(name = "resource_multiselect_and_rename", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class ResourceMultiSelectAndRenameScenario implements UIScenario {

    /**
     * Context key for the colour provider's scratch folder; the asset-browser phase browses it
     * again and teardown deletes it.
     */
    private static final String RES_DIR = "res_dir";
    /**
     * Context key for the asset-browser scratch root, used to reopen it after visiting sub and to
     * check files on disk.
     */
    private static final String ASSET_DIR = "asset_dir";
    /**
     * Context key for the provider added in the first phase, read back by the provider check and
     * by teardown to unregister it.
     */
    private static final String COLOR_PROVIDER = "color_provider";
    /**
     * Context keys holding the colour resource instance's display mode and UI width from before
     * the test, which teardown writes back.
     */
    private static final String ORIG_DISPLAY_MODE = "orig_display_mode";
    private static final String ORIG_UI_WIDTH = "orig_ui_width";

    @Override
    public void configure(ScenarioOptions options) {
        // Gives steps a default 60 ms settle time and tags the scenario for the editor, resources
        // and assets groups.
        options.defaultSettleMs(60).tags("editor", "resources", "assets");
    }

    @Override
    public void define(ScenarioBuilder s) {
        // Escape must not close the screen, because a later step presses Escape to cancel an
        // inline rename and then expects the editor to still be open.
        s.openModularUI("editor", ctx -> new ModularUI(UI.of(new TestEditor()), ctx.player()).shouldCloseOnEsc(false))
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)

                .step("load a project so resource tabs exist", ctx -> {
                    // Loading a project is what fills the resource view's tabs, and the wait that
                    // follows polls for them before any resource step runs.
                    Editor ed = editor(ctx);
                    ResourceView view = ed.resourceView;
                    ViewContainer vc = view.getViewContainer();
                    // Selecting the resource view requires it to sit in a view container; without
                    // one the scenario stops here instead of failing later.
                    ctx.require("resource view is docked", vc != null);
                    vc.selectView(view);
                    ed.loadProject(new TestProject(), null);
                })
                .waitUntil("resource tabs are populated", ctx -> !editor(ctx).resourceView.getResourceTabs().isEmpty())

                .group("standalone resource provider: multi-select, batch ops, wide rename", g -> {
                    // The four entries are added in the order alpha, beta, gamma, delta, but the
                    // grid is later sorted by name, which places gamma last.
                    g.step("create a custom file provider for ColorsResource with 4 items in narrow grid mode", ctx -> {
                        var dir = new File(ctx.mc().gameDirectory, "ldlib2-uitest/res-multiselect");
                        // Any folder left from an earlier run is removed first, since mkdirs
                        // returns false for a folder that already exists and the require below
                        // would then fail.
                        FileOps.deleteRecursively(dir);
                        ctx.require("created temp color dir", dir.mkdirs());
                        ctx.put(RES_DIR, dir);
                        // The display mode and width are stored before the provider container
                        // changes them, so teardown can restore the shared instance.
                        ResourceInstance<Integer> instance = ColorsResource.INSTANCE.getResourceInstance();
                        ctx.put(ORIG_DISPLAY_MODE, instance.getDisplayMode());
                        ctx.put(ORIG_UI_WIDTH, instance.getUiWidth());

                        FileResourceProvider<Integer> provider = new FileResourceProvider<>(instance, dir);
                        provider.setName("uitest_colors");
                        provider.addResource(provider.createSubPath("alpha"), 0xFFFF0000);
                        provider.addResource(provider.createSubPath("beta"), 0xFF00FF00);
                        provider.addResource(provider.createSubPath("gamma"), 0xFF0000FF);
                        provider.addResource(provider.createSubPath("delta"), 0xFFFFFF00);
                        // Registering the provider on the instance makes it selectable from the
                        // colour container; teardown unregisters it through the stored key.
                        instance.addCustomProvider(provider);
                        ctx.put(COLOR_PROVIDER, provider);

                        var view = editor(ctx).resourceView;
                        // The colours tab has to be selected and its container loaded before
                        // selectProvider can find the newly added provider.
                        view.selectResourceInstance(ColorsResource.INSTANCE);
                        var container = colorContainer(ctx);
                        ctx.require("color resource container exists", container != null);
                        container.loadResource();
                        container.selectProvider(provider);
                        var pc = colorProviderContainer(ctx);
                        ctx.require("provider container is ready", pc != null);
                        pc.setDisplayMode(Resource.DisplayMode.GRID);
                        // A 15 px width keeps the cells narrow, which the rename-width step uses
                        // to show that the field grows past its cell.
                        pc.setUiWidth(15, false);
                        // Name order with ascending sort fixes the cell order as alpha, beta,
                        // delta, gamma, and the range assertions below depend on it.
                        pc.setSortMode(Resource.SortMode.NAME);
                        pc.setSortAscending(true);
                    })
                    .waitUntil("4 color cells are laid out", ctx ->
                            colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 4 &&
                            cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha") != null)

                    .click("select alpha", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"), 0)
                    .check("alpha is selected", ctx -> selectedResourceNames(ctx).equals(Set.of("alpha")))

                    // Empty space click -> clear selection
                    .step("click empty space in resource viewport", ctx -> {
                        // The click lands 12 px in from the viewport's bottom-right corner, so it
                        // reaches the viewport itself and clears the selection instead of
                        // selecting a cell.
                        var vp = colorProviderContainer(ctx).scrollerView.viewPort;
                        // Hit a corner of the viewport away from the small cells.
                        float ex = vp.getPositionX() + vp.getSizeWidth() - 12;
                        // Viewport coordinates are read while the step runs, so they reflect the
                        // layout at that moment.
                        float ey = vp.getPositionY() + vp.getSizeHeight() - 12;
                        // The pointer is moved before the press so that hover state matches the
                        // press position, as it would with a real mouse.
                        ctx.input().moveTo(ex, ey);
                        ctx.input().mouseDown(ex, ey, 0);
                        ctx.input().mouseUp(ex, ey, 0);
                    })
                    .check("empty-space click clears selection", ctx ->
                            colorProviderContainer(ctx).getSelectedResources().isEmpty() &&
                            colorProviderContainer(ctx).getSelected() == null)

                    // Ctrl + click toggles additional selection
                    .click("select alpha", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"), 0)
                    .step("ctrl+click gamma", ctx -> clickWithMod(ctx, cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "gamma"), InputConstants.MOD_CONTROL))
                    .check("ctrl+click selects both alpha and gamma", ctx ->
                            selectedResourceNames(ctx).equals(Set.of("alpha", "gamma")))
                    .check("bottom bar shows selection count", ctx ->
                            colorProviderContainer(ctx).bottomBar.pathLabel.getText().getString().contains("2"))

                    // Ctrl + click again toggles off
                    .step("ctrl+click alpha again to deselect it", ctx -> clickWithMod(ctx, cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"), InputConstants.MOD_CONTROL))
                    .check("ctrl+click toggles alpha off leaving gamma", ctx ->
                            selectedResourceNames(ctx).equals(Set.of("gamma")))

                    // Shift + click selects range using previous selected as anchor
                    .click("select beta as anchor", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "beta"), 0)
                    .step("shift+click gamma for range", ctx -> clickWithMod(ctx, cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "gamma"), InputConstants.MOD_SHIFT))
                    .check("shift+click selects beta, delta, gamma", ctx ->
                            selectedResourceNames(ctx).equals(Set.of("beta", "delta", "gamma")))

                    // Backward shift+click (before the anchor) must select
                    // the same contiguous range instead of degenerating to a single item.
                    .click("select delta as anchor", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "delta"), 0)
                    .step("shift+click alpha, before the anchor", ctx -> clickWithMod(ctx, cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"), InputConstants.MOD_SHIFT))
                    .check("a backward range selects alpha, beta, delta", ctx ->
                            selectedResourceNames(ctx).equals(Set.of("alpha", "beta", "delta")))
                    .check("with the clicked alpha as the primary selection", ctx -> {
                        // A range click should make the clicked cell the primary selection and not
                        // the anchor; here delta was the anchor and alpha was clicked.
                        var pc = colorProviderContainer(ctx);
                        // A fresh sub-path for alpha is compared by equality with the primary
                        // selection, so the check works without holding the original path object.
                        return pc.resourceProvider.createSubPath("alpha").equals(pc.getSelected());
                    })
                    .step("clear selection before marquee", ctx ->
                            colorProviderContainer(ctx).selectResource(null, false));

                    // Drag selection (Marquee)
                    dragMarquee(g,
                            ctx -> colorProviderContainer(ctx).scrollerView.viewPort,
                            ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"),
                            ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "beta"));
                    // The marquee starts past beta and ends inside alpha, so in name order it
                    // covers only alpha and beta.
                    g.check("marquee drag selected alpha and beta", ctx ->
                            selectedResourceNames(ctx).equals(Set.of("alpha", "beta")))
                    .check("marquee rect removed after drag end", ctx ->
                            ctx.query().withClass("__resource-drag-selection__").count() == 0)

                    // Right clicking a selected cell preserves multi-selection
                    .click("right-click alpha while alpha+beta selected", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"), 1)
                    .check("right-clicking a selected item preserves multi-selection", ctx ->
                            selectedResourceNames(ctx).equals(Set.of("alpha", "beta")))

                    // Batch copy (alpha + beta), undo removes the copies
                    .step("click Copy in context menu", ctx ->
                            clickMenuLeaf(ctx, "ldlib.gui.editor.menu.copy"))
                    .waitUntil("batch copy dialog opened", ctx -> ctx.query().withClass("__confirm-button__").count() == 1)
                    .click("confirm batch copy", ctx -> ctx.query().withClass("__confirm-button__").one().element(), 0)
                    .waitUntil("2 copies created (6 total)", ctx ->
                            colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 6)
                    .step("undo batch copy", ctx -> editor(ctx).historyView.undo())
                    .waitUntil("undo restores 4 items", ctx ->
                            colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 4)

                    // Batch delete (gamma + delta), undo restores them
                    .click("select gamma", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "gamma"), 0)
                    .step("ctrl+click delta", ctx -> clickWithMod(ctx, cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "delta"), InputConstants.MOD_CONTROL))
                    .check("gamma and delta selected", ctx -> selectedResourceNames(ctx).equals(Set.of("gamma", "delta")))
                    .click("right-click gamma", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "gamma"), 1)
                    .step("click Remove in context menu", ctx -> clickMenuLeaf(ctx, "ldlib.gui.editor.menu.remove"))
                    .waitUntil("batch remove confirmation dialog opened", ctx -> ctx.query().withClass("__confirm-button__").count() == 1)
                    .click("confirm batch remove", ctx -> ctx.query().withClass("__confirm-button__").one().element(), 0)
                    .waitUntil("gamma and delta removed (2 left)", ctx ->
                            colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 2)
                    .step("undo batch remove", ctx -> editor(ctx).historyView.undo())
                    .waitUntil("undo restores all 4 items", ctx ->
                            colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 4)

                    // Inline rename: F2 opens the field, Escape cancels it.
                    .step("press F2 on alpha in the grid", ctx -> {
                        // The provider container is read again here, because earlier add, remove
                        // and undo steps rebuilt its cells.
                        var pc = colorProviderContainer(ctx);
                        // Selecting alpha and focusing the viewport first ensures the F2 press
                        // reaches the grid's key handling with alpha as the target.
                        IResourcePath alphaPath = pc.resourceProvider.createSubPath("alpha");
                        // Passing false is assumed to replace the selection with alpha alone,
                        // since the scenario needs a single item to rename.
                        pc.selectResource(alphaPath, false);
                        // Focus matters here because the key events below go to whichever element
                        // currently holds focus.
                        pc.scrollerView.viewPort.focus();
                        // Each key is sent as a down and an up with no modifiers, so later steps
                        // see the key as released.
                        ctx.input().keyDown(InputConstants.KEY_F2, 0);
                        ctx.input().keyUp(InputConstants.KEY_F2, 0);
                    })
                    .waitUntil("inline rename field appeared for cancel test", ctx ->
                            ctx.query().withClass("__resource-rename-field__").count() == 1)
                    .step("type text then press Escape", ctx -> {
                        // Setting the text directly, with notification off, simulates typed input
                        // whose content must be thrown away when Escape is pressed.
                        var field = (TextField) ctx.query().withClass("__resource-rename-field__").one().element();
                        field.setText("should_not_commit", false);
                        // After Escape the checks expect the field to be gone, the alpha label
                        // unchanged and keyboard focus returned to the grid viewport.
                        ctx.input().keyDown(InputConstants.KEY_ESCAPE, 0);
                        ctx.input().keyUp(InputConstants.KEY_ESCAPE, 0);
                    })
                    .waitUntil("rename field closed after Escape", ctx ->
                            ctx.query().withClass("__resource-rename-field__").count() == 0)
                    .check("Escape cancelled rename and restored original label", ctx ->
                            cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha") != null &&
                            cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "should_not_commit") == null)
                    .check("the grid has the keyboard back after Escape", ctx ->
                            colorProviderContainer(ctx).scrollerView.viewPort.isFocused())

                    .step("start inline rename on alpha at narrow uiWidth=15", ctx -> {
                        // This time the rename starts through the container's API instead of F2,
                        // and the selection and focus are set up the same way.
                        var pc = colorProviderContainer(ctx);
                        IResourcePath alphaPath = pc.resourceProvider.createSubPath("alpha");
                        // Alpha is selected before the rename begins so the rename applies to
                        // alpha alone.
                        pc.selectResource(alphaPath, false);
                        // Give the viewport keyboard focus before starting the rename.
                        pc.scrollerView.viewPort.focus();
                        // The wait after this step expects exactly one rename field to appear.
                        pc.renameResource(alphaPath);
                    })
                    .waitUntil("inline rename field appeared", ctx ->
                            ctx.query().withClass("__resource-rename-field__").count() == 1)
                    .step("verify rename field is wider than narrow cell", ctx -> {
                        // While the rename is open, the cell's own label is looked up by an empty
                        // name; if no cell matches, only the field width is checked.
                        var field = ctx.query().withClass("__resource-rename-field__").one().element();
                        // The cell-width check is skipped when no matching cell is found.
                        var cell = cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "");
                        // The field keeps a minimum width even when the grid cell itself is only 15px.
                        ctx.check("rename field width >= INLINE_RENAME_MIN_WIDTH (90)",
                                field.getSizeWidth() >= 90 - 0.5f, ">= 90", field.getSizeWidth());
                        // At uiWidth 15 a cell should stay at or below 20 px while the field is at
                        // least 89.5 px, since the 90 minimum is allowed 0.5 px of rounding.
                        if (cell != null) {
                            ctx.check("cell itself remained narrow (~15px)",
                                    cell.getSizeWidth() <= 20, "<= 20", cell.getSizeWidth());
                        }
                    })
                    .screenshot("01_resource_wide_rename")
                    .step("type new name and press Enter", ctx -> {
                        // The field is cast to TextField so its text can be set; the query needs
                        // exactly one rename field at this point.
                        var field = (TextField) ctx.query().withClass("__resource-rename-field__")
                                .one().element();
                        // Pressing Enter should commit the typed name; the following wait expects
                        // a cell labelled alpha_renamed.
                        field.setText("alpha_renamed", false);
                        ctx.input().keyDown(InputConstants.KEY_RETURN, 0);
                        ctx.input().keyUp(InputConstants.KEY_RETURN, 0);
                    })
                    .waitUntil("rename field closed and alpha_renamed exists", ctx ->
                            ctx.query().withClass("__resource-rename-field__").count() == 0 &&
                            cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha_renamed") != null)
                    .check("label width returned to cell width after rename", ctx -> {
                        // After the commit, the renamed cell should shrink back to about the 15 px
                        // grid width, at most 20 px.
                        var cell = cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha_renamed");
                        return cell != null && cell.getSizeWidth() <= 20;
                    })
                    .check("the grid has the keyboard back after Enter", ctx ->
                            colorProviderContainer(ctx).scrollerView.viewPort.isFocused());
                })

                .group("asset browser: multi-select, marquee, batch copy/paste/delete, drag-move, wide rename", g -> {
                    // Work in a temporary folder under the game directory.
                    g.step("setup temp asset browser directory with sub/ and a.txt, b.txt, c.txt", ctx -> {
                        // The folder is rebuilt each run: deleting it first lets mkdirs on sub
                        // succeed, and the three small text files give the browser four entries.
                        var root = new File(ctx.mc().gameDirectory, "ldlib2-uitest/asset-multiselect");
                        FileOps.deleteRecursively(root);
                        ctx.require("created sub dir", new File(root, "sub").mkdirs());
                        // A write failure becomes a failed require through writeFile, so the
                        // scenario stops at setup.
                        writeFile(ctx, new File(root, "a.txt"), "aaa");
                        writeFile(ctx, new File(root, "b.txt"), "bbb");
                        writeFile(ctx, new File(root, "c.txt"), "ccc");
                        ctx.put(ASSET_DIR, root);
                        var view = editor(ctx).resourceView;
                        // The asset browser tab has to be active before it is set up and before it
                        // is queried through the grid-scroller lookups.
                        view.tabView.selectTab(view.getAssetBrowserTab());
                        var ab = view.getAssetBrowser();
                        // All files are shown so that the plain .txt files appear; the wait below
                        // expects four entries, sub plus three files.
                        ab.setShowAllFiles(true);
                        ab.setDisplayMode(Resource.DisplayMode.GRID);
                        // A narrow 15 px width matches the provider grid and is what the
                        // rename-field width check later measures against.
                        ab.setUiWidth(15);
                        // Setting the root last triggers the listing that the wait after this step
                        // polls for.
                        ab.setRoot(root);
                    })
                    .waitUntil("asset browser shows sub, a.txt, b.txt, c.txt", ctx ->
                            browser(ctx).gridScroller.viewContainer.getChildren().size() == 4 &&
                            cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt") != null)

                    // Click selects a single item
                    .click("select a.txt", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 0)
                    .check("a.txt selected", ctx -> selectedAssetNames(ctx).equals(Set.of("a.txt")))
                    // Empty-space click deselects
                    .step("click empty space in asset browser viewport", ctx -> {
                        // The same bottom-right click as in the provider grid; this time both the
                        // selected-file list and the primary selected file should become empty.
                        var vp = browser(ctx).gridScroller.viewPort;
                        // Coordinates are taken from the viewport while the step runs, 12 px in
                        // from its right and bottom edges.
                        float ex = vp.getPositionX() + vp.getSizeWidth() - 12;
                        float ey = vp.getPositionY() + vp.getSizeHeight() - 12;
                        // The pointer is moved first so hover state matches the press position.
                        ctx.input().moveTo(ex, ey);
                        ctx.input().mouseDown(ex, ey, 0);
                        ctx.input().mouseUp(ex, ey, 0);
                    })
                    .check("empty-space click clears asset browser selection", ctx ->
                            browser(ctx).getSelectedFiles().isEmpty() && browser(ctx).getSelectedFile() == null)

                    // Ctrl + click toggles in asset browser
                    .click("select a.txt", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 0)
                    .step("ctrl+click c.txt", ctx -> clickWithMod(ctx, cellNamed(browser(ctx).gridScroller.viewContainer, "c.txt"), InputConstants.MOD_CONTROL))
                    .check("ctrl+click selected a.txt and c.txt", ctx ->
                            selectedAssetNames(ctx).equals(Set.of("a.txt", "c.txt")))

                    // Shift + click range
                    .step("shift+click b.txt", ctx -> clickWithMod(ctx, cellNamed(browser(ctx).gridScroller.viewContainer, "b.txt"), InputConstants.MOD_SHIFT))
                    .check("shift+click range selected b.txt and c.txt", ctx ->
                            selectedAssetNames(ctx).equals(Set.of("b.txt", "c.txt")))
                    .step("clear selection before marquee", ctx -> browser(ctx).clearSelection());

                    // Marquee drag
                    dragMarquee(g,
                            ctx -> browser(ctx).gridScroller.viewPort,
                            ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"),
                            ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "b.txt"));
                    // As in the provider grid, the marquee is aimed from past b.txt to inside
                    // a.txt, so the check expects those two files.
                    g.check("marquee drag selected a.txt and b.txt", ctx ->
                            selectedAssetNames(ctx).equals(Set.of("a.txt", "b.txt")))
                    .screenshot("02_asset_browser_multiselect")

                    // Batch copy + paste into subdir
                    .click("right-click a.txt with a.txt+b.txt selected", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 1)
                    .step("click Copy", ctx -> clickMenuLeaf(ctx, "ldlib.gui.editor.menu.copy"))
                    .step("open sub directory", ctx -> browser(ctx).openDirectory(new File((File) ctx.get(ASSET_DIR), "sub")))
                    .waitUntil("sub directory is open and empty", ctx ->
                            browser(ctx).gridScroller.viewContainer.getChildren().isEmpty())
                    .step("right-click empty space in sub", ctx -> {
                        // The centre of the empty sub viewport holds no cells, so the right-click
                        // opens the empty-space menu, which offers Paste.
                        var vp = browser(ctx).gridScroller.viewPort;
                        // Half the viewport's width and height are added to its position to reach
                        // the centre.
                        float ex = vp.getPositionX() + vp.getSizeWidth() / 2;
                        float ey = vp.getPositionY() + vp.getSizeHeight() / 2;
                        ctx.input().moveTo(ex, ey);
                        // Button 1 is the right mouse button, as in the earlier right-click steps.
                        ctx.input().mouseDown(ex, ey, 1);
                        ctx.input().mouseUp(ex, ey, 1);
                    })
                    .step("click Paste", ctx -> clickMenuLeaf(ctx, "editor.assets.paste"))
                    .waitUntil("a.txt and b.txt pasted into sub", ctx ->
                            browser(ctx).gridScroller.viewContainer.getChildren().size() == 2)

                    // Delete two items at once via context menu
                    .step("select all in sub", ctx -> browser(ctx).selectAll())
                    .check("both pasted files selected", ctx ->
                            selectedAssetNames(ctx).equals(Set.of("a.txt", "b.txt")))
                    .click("right-click a.txt in sub", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 1)
                    .step("click Remove", ctx -> clickMenuLeaf(ctx, "ldlib.gui.editor.menu.remove"))
                    .waitUntil("batch delete confirmation opened", ctx -> ctx.query().withClass("__confirm-button__").count() == 1)
                    .click("confirm batch delete", ctx -> ctx.query().withClass("__confirm-button__").one().element(), 0)
                    .waitUntil("sub is empty again", ctx ->
                            browser(ctx).gridScroller.viewContainer.getChildren().isEmpty())
                    .step("return to root", ctx -> browser(ctx).openDirectory(ctx.get(ASSET_DIR)))
                    .waitUntil("root listed again", ctx ->
                            browser(ctx).gridScroller.viewContainer.getChildren().size() == 4)

                    // Drag-move a.txt and b.txt into sub via real mouse drag; dragging one
                    // selected file moves the whole selection.
                    .click("select a.txt", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 0)
                    .step("ctrl+click b.txt", ctx -> clickWithMod(ctx, cellNamed(browser(ctx).gridScroller.viewContainer, "b.txt"), InputConstants.MOD_CONTROL))
                    .check("a.txt and b.txt selected for drag-move", ctx ->
                            selectedAssetNames(ctx).equals(Set.of("a.txt", "b.txt")));
                    // After the move the root should hold only sub and c.txt, so the wait below
                    // expects 2 grid cells along with both files under sub on disk.
                    dragCellOnto(g,
                            ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"),
                            ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "sub"));
                    // The move is checked on disk and in the grid, since a listing alone would not
                    // show that the files were actually moved.
                    g.waitUntil("both a.txt and b.txt moved into sub", ctx ->
                            new File((File) ctx.get(ASSET_DIR), "sub/a.txt").exists() &&
                            new File((File) ctx.get(ASSET_DIR), "sub/b.txt").exists() &&
                            browser(ctx).gridScroller.viewContainer.getChildren().size() == 2)

                    // Right-click a file and drive the inline rename via the menu.
                    .click("right-click c.txt", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "c.txt"), 1)
                    .step("click Rename", ctx -> clickMenuLeaf(ctx, "ldlib.gui.editor.menu.rename"))
                    .waitUntil("asset browser rename field opened", ctx ->
                            ctx.query().withClass("__resource-rename-field__").count() == 1)
                    .check("asset browser rename field width >= 90", ctx ->
                            ctx.query().withClass("__resource-rename-field__").one().element().getSizeWidth() >= 90 - 0.5f)
                    .step("commit rename to c_renamed.txt", ctx -> {
                        // The field is found by its class again; the query needs exactly one open
                        // rename field.
                        var field = (TextField) ctx.query().withClass("__resource-rename-field__")
                                .one().element();
                        // The new name keeps the .txt extension; the wait checks that a file of
                        // that name exists in the scratch root.
                        field.setText("c_renamed.txt", false);
                        // Enter is sent as a down and an up with no modifiers, as in the
                        // provider-grid rename.
                        ctx.input().keyDown(InputConstants.KEY_RETURN, 0);
                        ctx.input().keyUp(InputConstants.KEY_RETURN, 0);
                    })
                    .waitUntil("c_renamed.txt appears on disk and in grid", ctx ->
                            new File((File) ctx.get(ASSET_DIR), "c_renamed.txt").exists() &&
                            cellNamed(browser(ctx).gridScroller.viewContainer, "c_renamed.txt") != null)

                    // Browse the color provider's folder: deleting its files from the browser
                    // must remove them from disk and from the provider, and undo restores them.
                    .step("browse the color provider's folder", ctx -> browser(ctx).setRoot(ctx.get(RES_DIR)))
                    .waitUntil("its colors are listed", ctx ->
                            cellNamed(browser(ctx).gridScroller.viewContainer, "beta") != null &&
                            cellNamed(browser(ctx).gridScroller.viewContainer, "delta") != null)
                    .click("select beta", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "beta"), 0)
                    .step("ctrl+click delta", ctx -> clickWithMod(ctx, cellNamed(browser(ctx).gridScroller.viewContainer, "delta"), InputConstants.MOD_CONTROL))
                    .step("press Delete", ctx -> {
                        // Pressing Delete with beta and delta selected should open the same
                        // confirmation dialog as the context-menu Remove.
                        ctx.input().keyDown(InputConstants.KEY_DELETE, 0);
                        // The key is released with no modifiers, so later steps see it as up.
                        ctx.input().keyUp(InputConstants.KEY_DELETE, 0);
                    })
                    .waitUntil("the removal asks first", ctx -> ctx.query().withClass("__confirm-button__").count() == 1)
                    .click("confirm the removal", ctx -> ctx.query().withClass("__confirm-button__").one().element(), 0)
                    .waitUntil("both are gone from disk", ctx ->
                            !colorFile(ctx, "beta").exists() && !colorFile(ctx, "delta").exists())
                    .check("and from their provider", ctx -> {
                        // The provider stored in setup is read back to check that deleting files
                        // through the browser also removed its entries, and not just the files on
                        // disk.
                        var provider = (FileResourceProvider<Integer>) ctx.get(COLOR_PROVIDER);
                        // Fresh sub-paths are built for the lookups, so the check does not depend
                        // on any path the grid holds.
                        return !provider.hasResource(provider.createSubPath("beta"))
                                && !provider.hasResource(provider.createSubPath("delta"));
                    })
                    .step("undo", ctx -> editor(ctx).historyView.undo())
                    .waitUntil("undo brings both back", ctx ->
                            colorFile(ctx, "beta").exists() && colorFile(ctx, "delta").exists());
                })

                .closeScreen()
                .teardown("cleanup temp providers and folders", ctx -> {
                    // Every cleanup action checks its key for null, so teardown still runs when
                    // setup stopped early and some keys were never stored.
                    var provider = (FileResourceProvider<Integer>) ctx.get(COLOR_PROVIDER);
                    if (provider != null) {
                        // The provider is removed from the shared colour instance, so it does not
                        // stay registered after the scenario ends.
                        ResourceInstance<Integer> instance = ColorsResource.INSTANCE.getResourceInstance();
                        instance.removeCustomProvider(provider);
                        // Each original setting is restored only when it was recorded; both are
                        // stored in the same setup step as the provider.
                        var origMode = (Resource.DisplayMode) ctx.get(ORIG_DISPLAY_MODE);
                        // The stored width is read as an Integer, so a missing key shows up as
                        // null and the restore is skipped.
                        var origWidth = (Integer) ctx.get(ORIG_UI_WIDTH);
                        // The display mode and width are restored on the instance, undoing the
                        // grid mode and 15 px width set through the provider container.
                        if (origMode != null) instance.setDisplayMode(origMode);
                        // The false flag is passed as in setup.
                        if (origWidth != null) instance.setUiWidth(origWidth, false);
                    }
                    // Both scratch folders are deleted last, after the provider that points at the
                    // colour folder has been unregistered.
                    File resDir = ctx.get(RES_DIR);
                    // The colour folder is deleted only when setup stored it.
                    if (resDir != null) FileOps.deleteRecursively(resDir);
                    // The asset root is deleted only when the asset phase stored it.
                    File assetDir = ctx.get(ASSET_DIR);
                    // This removes everything the asset phase created, including the sub folder
                    // and any pasted or moved files.
                    if (assetDir != null) FileOps.deleteRecursively(assetDir);
                });
    }

    /**
     * Builds the on-disk path of a colour entry from the scratch folder, the entry name and the
     * colour resource's file extension, for example beta plus that extension.
     */
    private static File colorFile(TestContext ctx, String name) {
        // Teardown deletes the same folder that this path is built in.
        return new File((File) ctx.get(RES_DIR), name + ColorsResource.INSTANCE.getFileExtension());
    }

    /// **Mouse-driven**: presses on empty viewport space below/right of the second cell
    /// and drags to just inside the first cell's top-left corner, so the marquee covers
    /// both cells. Coordinates are resolved inside the test context, after layout.
    /// Mid-drag, the overlay rect is checked against the dragged area.
    private static void dragMarquee(
            ScenarioBuilder s,
            Function<TestContext, UIElement> viewPortFn,
            Function<TestContext, UIElement> paddingFrom,
            Function<TestContext, UIElement> paddingTo
    ) {
        // A lambda cannot assign to a local variable, so this array carries the points from the
        // aiming step to the later steps; each call gets its own array, which keeps separate
        // marquees independent. Index 0 and 1 hold the press point, and 2 and 3 hold the release
        // point.
        float[] pts = new float[4];
        // The points are computed while the step runs, after layout, so they use the cells'
        // positions at that moment.
        s.step("aim at empty space below cells for marquee", ctx -> {
            // The element suppliers are applied within the step, so they are resolved against the
            // current element tree.
            var vp = viewPortFn.apply(ctx);
            // c1 is the cell where the drag ends and c2 the cell it starts past.
            var c1 = paddingFrom.apply(ctx);
            // Both cells and the viewport need to exist here, since their positions feed the
            // points.
            var c2 = paddingTo.apply(ctx);
            // Start past the second cell (clamped inside the viewport), end just inside
            // the first cell's top-left corner (clamped inside the viewport).
            pts[0] = Math.min(vp.getPositionX() + vp.getSizeWidth() - 6, c2.getPositionX() + c2.getSizeWidth() + 4);
            // Example: viewport y 50, height 100, and c2 y 50, height 15 give min(144, 83) = 83,
            // which is 18 px below the cell.
            pts[1] = Math.min(vp.getPositionY() + vp.getSizeHeight() - 6, c2.getPositionY() + c2.getSizeHeight() + 18);
            // Example: viewport x 100 and c1 x 130 give max(102, 132) = 132, just inside the
            // cell's left edge.
            pts[2] = Math.max(vp.getPositionX() + 2, c1.getPositionX() + 2);
            // The same rule applies vertically: 2 px inside the cell's top edge, but never above
            // the viewport's top plus 2.
            pts[3] = Math.max(vp.getPositionY() + 2, c1.getPositionY() + 2);
            // The pointer rests at the press point before the button goes down, as it would with a
            // real mouse.
            ctx.input().moveTo(pts[0], pts[1]);
        });
        // The press uses the left button, and the release step must use the same button.
        s.step("press on empty space", ctx -> ctx.input().mouseDown(pts[0], pts[1], 0));
        // The drag runs while the button is still held, so the overlay should exist at this point.
        s.step("drag marquee across cells", ctx -> ctx.input().dragTo(pts[2], pts[3], 0));
        // The overlay is checked before release, since the provider phase checks afterwards that
        // it is removed when the drag ends.
        s.check("marquee overlay is visible mid-drag", ctx ->
                ctx.query().withClass("__resource-drag-selection__").count() == 1);
        // Let the overlay settle for two frames before asserting on its geometry.
        s.frames(2);
        // The overlay must match the dragged box from either direction: its left and top equal the
        // smaller coordinates and its right and bottom the larger ones, each within 0.5 px.
        s.check("marquee overlay covers exactly the dragged area", ctx -> {
            // The overlay is looked up by class, and its bounds give x, y, right and bottom for
            // the comparison.
            var rect = ElementBounds.of(ctx.query().withClass("__resource-drag-selection__").one().as(UIElement.class));
            // Both rectangles are logged so that a mismatch can be read from the test output.
            ctx.log("overlay %s, dragged (%.1f, %.1f) to (%.1f, %.1f)"
                    .formatted(rect, pts[0], pts[1], pts[2], pts[3]));
            // min and max are used because the drag runs from bottom-right to top-left, so the
            // press point is the larger corner.
            return Math.abs(rect.x() - Math.min(pts[0], pts[2])) < 0.5f &&
                   Math.abs(rect.y() - Math.min(pts[1], pts[3])) < 0.5f &&
                   Math.abs(rect.right() - Math.max(pts[0], pts[2])) < 0.5f &&
                   Math.abs(rect.bottom() - Math.max(pts[1], pts[3])) < 0.5f;
        });
        // Releasing at the end point finishes the marquee, and the selection checks that follow
        // depend on it.
        s.step("release marquee", ctx -> ctx.input().mouseUp(pts[2], pts[3], 0));
    }

    /// **Mouse-driven**: press on the source cell, move the cursor off it to start a
    /// drag, and release over the target cell. Source and target coords are computed
    /// inside the test context.
    private static void dragCellOnto(
            ScenarioBuilder s,
            Function<TestContext, UIElement> sourceFn,
            Function<TestContext, UIElement> targetFn
    ) {
        // Same approach as dragMarquee: a shared array carries the source centre (index 0, 1) and
        // the target centre (index 2, 3) between steps.
        float[] pts = new float[4];
        // Both centres are resolved in the step, after layout.
        s.step("aim at cell to drag", ctx -> {
            // The source is the cell that is pressed, and the target is the folder cell where the
            // drop happens.
            var src = sourceFn.apply(ctx);
            var dst = targetFn.apply(ctx);
            // Example: a source at x 130 with width 15 gives a press x of 137.5.
            pts[0] = src.getPositionX() + src.getSizeWidth() / 2;
            pts[1] = src.getPositionY() + src.getSizeHeight() / 2;
            pts[2] = dst.getPositionX() + dst.getSizeWidth() / 2;
            pts[3] = dst.getPositionY() + dst.getSizeHeight() / 2;
            // The pointer is moved to the source centre before the press.
            ctx.input().moveTo(pts[0], pts[1]);
        });
        // The press uses the left button and must match the button of the later release.
        s.step("press dragged cell", ctx -> ctx.input().mouseDown(pts[0], pts[1], 0));
        // Example: a source centre at (137.5, 60) and a target centre at (107.5, 60) give an
        // intermediate point of (122.5, 85), away from both cells.
        s.step("drag out of cell to start drag", ctx ->
                // Intermediate point away from the press position so the drag starts.
                ctx.input().dragTo((pts[0] + pts[2]) / 2f, pts[1] + 25, 0));
        // A second drag step brings the pointer over the target folder so the drop lands there.
        s.step("drag onto target folder", ctx ->
                ctx.input().dragTo(pts[2], pts[3], 0));
        // Releasing over the target is what drops the dragged selection onto the folder.
        s.step("drop onto target folder", ctx -> ctx.input().mouseUp(pts[2], pts[3], 0));
    }

    /// Clicks the target while holding a modifier: ctrl for `mod == MOD_CONTROL`, shift otherwise.
    private static void clickWithMod(TestContext ctx, @Nullable UIElement element, int mod) {
        // A missing target fails the step here, before its bounds are read.
        ctx.require("target element exists", element != null);
        // The bounds are used to click at the element's centre.
        var b = ElementBounds.of(element);
        ctx.input().moveTo(b.centerX(), b.centerY());
        // Left ctrl (224) for the ctrl modifier, left shift (225) otherwise.
        int key = mod == InputConstants.MOD_CONTROL ? 224 : 225;
        // The modifier key is held across the whole press and release, so the click is handled as
        // a modified click.
        ctx.input().keyDown(key, mod);
        ctx.input().mouseDown(b.centerX(), b.centerY(), 0);
        ctx.input().mouseUp(b.centerX(), b.centerY(), 0);
        // The key is released with a modifier mask of 0, so the modifier does not carry over into
        // later steps.
        ctx.input().keyUp(key, 0);
    }

    /// Clicks the context-menu leaf whose rendered label matches the translated form of
    /// `translationKey`, searching every open [Menu] element. Exactly one match is required.
    private static void clickMenuLeaf(TestContext ctx, String translationKey) {
        // The label is resolved through the current language, so the match follows whatever text
        // the menu shows and not the raw key.
        String label = Component.translatable(translationKey).getString();
        var matches = new ArrayList<UIElement>();
        // Every open Menu is searched, since a submenu may be a separate element from the menu
        // that opened it.
        for (ElementRef ref : ctx.query().type(Menu.class).list()) {
            collectLeaf(ref.element(), label, matches);
        }
        // The scenario fails if the label is missing or appears more than once, so a duplicate
        // label cannot lead to the wrong item being clicked.
        ctx.require("found menu leaf '" + label + "' (found " + matches.size() + ")",
                matches.size() == 1);
        // The single match is clicked at its centre with the left button.
        var b = ElementBounds.of(matches.getFirst());
        ctx.input().moveTo(b.centerX(), b.centerY());
        ctx.input().mouseDown(b.centerX(), b.centerY(), 0);
        ctx.input().mouseUp(b.centerX(), b.centerY(), 0);
    }

    /**
     * A depth-first search that adds every leaf node whose first text equals the label, and stops
     * descending once a node matches.
     */
    private static void collectLeaf(UIElement el, String label, List<UIElement> out) {
        // Only elements carrying the leaf-node class can match, so a parent entry with the same
        // text is skipped and the search moves into its children.
        if (el.hasClass("__menu_leaf-node__") && label.equals(firstText(el))) {
            out.add(el);
            return;
        }
        for (UIElement child : el.getChildren()) {
            collectLeaf(child, label, out);
        }
    }

    /**
     * Depth-first search for the first non-empty text: a TextElement returns its own text,
     * possibly empty, and a parent skips children that yield empty; the result is empty when no
     * text is found.
     */
    private static String firstText(UIElement el) {
        if (el instanceof TextElement t) {
            return t.getText().getString();
        }
        for (UIElement child : el.getChildren()) {
            String s = firstText(child);
            if (!s.isEmpty()) return s;
        }
        return "";
    }

    /// Finds a grid cell by the text of its name label: the cell's last child must be a
    /// [TextElement] with exactly the given text.
    @Nullable
    private static UIElement cellNamed(UIElement container, String name) {
        // Children are checked in order, and the first cell whose label matches is returned.
        for (UIElement cell : container.getChildren()) {
            // Childless cells are skipped, since getLast would fail on an empty list.
            if (cell.getChildren().isEmpty()) continue;
            var last = cell.getChildren().getLast();
            // The match is exact, so a is not found inside a.txt.
            if (last instanceof TextElement label && name.equals(label.getText().getString())) {
                return cell;
            }
        }
        // Null means no cell currently shows that label, which the wait predicates treat as not
        // yet laid out.
        return null;
    }

    /**
     * Maps each selected path to its displayed name through the container's name supplier,
     * returning a set so order doesn't matter in the comparisons.
     */
    private static Set<String> selectedResourceNames(TestContext ctx) {
        var pc = colorProviderContainer(ctx);
        return pc.getSelectedResources().stream()
                .map(p -> pc.getNameSupplier().apply(p))
                .collect(Collectors.toSet());
    }

    /**
     * Compares the asset selection by file name only, so a.txt in the root and a.txt in sub give
     * the same name.
     */
    private static Set<String> selectedAssetNames(TestContext ctx) {
        return browser(ctx).getSelectedFiles().stream().map(File::getName).collect(Collectors.toSet());
    }

    /**
     * Writes a small text file and turns an IOException into a failed require, so setup stops with
     * the file and error in the message.
     */
    private static void writeFile(TestContext ctx, File file, String content) {
        try {
            Files.writeString(file.toPath(), content);
        } catch (IOException e) {
            ctx.require("could write " + file + ": " + e, false);
        }
    }

    /**
     * Finds the editor element through the UI query on each call, and casts it to Editor.
     */
    private static Editor editor(TestContext ctx) {
        return ctx.query().type(Editor.class).one().as(Editor.class);
    }

    /**
     * Gets the colours tab from the resource view and casts its content to the Integer resource
     * container.
     */
    private static ResourceContainer<Integer> colorContainer(TestContext ctx) {
        Tab tab = editor(ctx).resourceView.getResourceTabs().get(ColorsResource.INSTANCE);
        return (ResourceContainer<Integer>) tab.getContent();
    }

    /**
     * Returns the provider container currently selected in the colours container, which is the one
     * setupUI picked with selectProvider.
     */
    private static ResourceProviderContainer<Integer> colorProviderContainer(TestContext ctx) {
        return colorContainer(ctx).getSelectedProviderContainer();
    }

    /**
     * Returns the asset browser held by the resource view.
     */
    private static AssetBrowser browser(TestContext ctx) {
        return editor(ctx).resourceView.getAssetBrowser();
    }
}
