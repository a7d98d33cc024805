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

/**
 * Covers resource grids with narrow cell width — a standalone custom provider
 * container and the asset browser:
 *
 * <ul>
 *   <li>empty-space click clears selection; Ctrl/Shift range selection</li>
 *   <li>marquee (rubber-band) selection over bare space</li>
 *   <li>Escape cancels inline rename without committing; inline rename works when
 *       the cell itself is narrower than the 90px minimum field width</li>
 *   <li>batch copy (paste), batch remove (delete), batch move (drag &amp; drop)</li>
 * </ul>
 *
 * All disk fixtures live under a game-directory temp folder that is deleted in
 * teardown; the custom provider is removed and the color resource's original
 * display settings are restored too.
 */
@LDLRegisterClient(name = "resource_multiselect_and_rename", group = "ldlib2",
        registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class ResourceMultiSelectAndRenameScenario implements UIScenario {

    /**
     * These context keys carry fixtures from setup steps to teardown.
     */
    private static final String RES_DIR = "res_dir";
    private static final String ASSET_DIR = "asset_dir";
    private static final String COLOR_PROVIDER = "color_provider";
    private static final String ORIG_DISPLAY_MODE = "orig_display_mode";
    private static final String ORIG_UI_WIDTH = "orig_ui_width";

    @Override
    public void configure(ScenarioOptions options) {
        // Each step waits 60ms by default so layout and input can settle before the next step.
        options.defaultSettleMs(60).tags("editor", "resources", "assets");
    }

    @Override
    public void define(ScenarioBuilder s) {
        // ---------------------------------------------------- editor + project
        s.openModularUI("editor",
                        ctx -> new ModularUI(UI.of(new TestEditor()), ctx.player()).shouldCloseOnEsc(false))
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .waitUntil("the editor has laid out",
                        ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)
                .step("load a project so resource tabs exist", ctx -> {
                    Editor ed = editor(ctx);
                    ResourceView view = ed.resourceView;
                    ViewContainer vc = view.getViewContainer();
                    // This is required before use, because a view that is not docked has no
                    // container to select in.
                    ctx.require("resource view is docked", vc != null);
                    vc.selectView(view);
                    ed.loadProject(new TestProject(), null);
                })
                .waitUntil("resource tabs are populated",
                        ctx -> !editor(ctx).resourceView.getResourceTabs().isEmpty());

        // ============================================================== group: provider container
        s.group("standalone resource provider: multi-select, batch ops, wide rename", g -> {
            g.step("create a custom file provider for ColorsResource with 4 items in narrow grid mode", ctx -> {
                File dir = new File(ctx.mc().gameDirectory, "ldlib2-uitest/res-multiselect");
                // Leftovers from an aborted run are removed first, because mkdirs returns false
                // for an existing directory and the require would then fail.
                FileOps.deleteRecursively(dir);
                ctx.require("created temp color dir", dir.mkdirs());
                ctx.put(RES_DIR, dir);

                ResourceInstance<Integer> instance = ColorsResource.INSTANCE.getResourceInstance();
                // The instance settings are captured before the provider container changes display
                // mode and width, so teardown can put them back.
                ctx.put(ORIG_DISPLAY_MODE, instance.getDisplayMode());
                ctx.put(ORIG_UI_WIDTH, instance.getUiWidth());

                FileResourceProvider<Integer> provider = new FileResourceProvider<>(instance, dir);
                provider.setName("uitest_colors");
                provider.addResource(provider.createSubPath("alpha"), 0xFFFF0000);
                provider.addResource(provider.createSubPath("beta"), 0xFF00FF00);
                provider.addResource(provider.createSubPath("gamma"), 0xFF0000FF);
                provider.addResource(provider.createSubPath("delta"), 0xFFFFFF00);
                // The provider must be registered on the instance before the color tab is selected
                // and loaded, or the container has no provider to select.
                instance.addCustomProvider(provider);
                ctx.put(COLOR_PROVIDER, provider);

                ResourceView view = editor(ctx).resourceView;
                view.selectResourceInstance(ColorsResource.INSTANCE);
                ResourceContainer<Integer> container = colorContainer(ctx);
                ctx.require("color resource container exists", container != null);
                // Resources are loaded before selecting the provider, so the provider's container
                // exists when colorProviderContainer looks it up.
                container.loadResource();
                container.selectProvider(provider);

                ResourceProviderContainer<Integer> pc = colorProviderContainer(ctx);
                ctx.require("provider container is ready", pc != null);
                pc.setDisplayMode(Resource.DisplayMode.GRID);
                // 15 is far below the 90px minimum rename width, which makes the wide-field checks
                // later meaningful.
                pc.setUiWidth(15, false);
                // With name sort ascending, the grid order is alpha, beta, delta, gamma. The Shift
                // range from beta to gamma therefore includes delta, and the marquee from the
                // first to the second cell covers alpha and beta.
                pc.setSortMode(Resource.SortMode.NAME);
                pc.setSortAscending(true);
            }).waitUntil("4 color cells are laid out",
                            ctx -> colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 4
                                    && cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha") != null)
                    // ---- empty-space click clears selection
                    .click("select alpha", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"), 0)
                    .check("alpha is selected", ctx -> selectedResourceNames(ctx).equals(Set.of("alpha")))
                    .step("click empty space in resource viewport", ctx -> {
                        var vp = colorProviderContainer(ctx).scrollerView.viewPort;
                        // The click lands 12px inside the viewport's bottom-right corner, a point
                        // expected to hold no cell with only four narrow items.
                        float ex = vp.getPositionX() + vp.getSizeWidth() - 12;
                        float ey = vp.getPositionY() + vp.getSizeHeight() - 12;
                        // Hover moves before the press, so the press is delivered with the pointer
                        // already over the target.
                        ctx.input().moveTo(ex, ey);
                        ctx.input().mouseDown(ex, ey, 0);
                        ctx.input().mouseUp(ex, ey, 0);
                    })
                    .check("empty-space click clears selection",
                            ctx -> colorProviderContainer(ctx).getSelectedResources().isEmpty()
                                    && colorProviderContainer(ctx).getSelected() == null)
                    // ---- ctrl additive / shift range
                    .click("select alpha", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"), 0)
                    .step("ctrl+click gamma", ctx -> clickWithMod(ctx,
                            cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "gamma"), 2))
                    .check("ctrl+click selects both alpha and gamma",
                            ctx -> selectedResourceNames(ctx).equals(Set.of("alpha", "gamma")))
                    .check("bottom bar shows selection count",
                            ctx -> colorProviderContainer(ctx).bottomBar.pathLabel.getText().getString().contains("2"))
                    .step("ctrl+click alpha again to deselect it", ctx -> clickWithMod(ctx,
                            cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"), 2))
                    .check("ctrl+click toggles alpha off leaving gamma",
                            ctx -> selectedResourceNames(ctx).equals(Set.of("gamma")))
                    .click("select beta as anchor", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "beta"), 0)
                    .step("shift+click gamma for range", ctx -> clickWithMod(ctx,
                            cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "gamma"), 1))
                    .check("shift+click selects beta, delta, gamma",
                            ctx -> selectedResourceNames(ctx).equals(Set.of("beta", "delta", "gamma")))
                    // ---- marquee selection
                    .step("clear selection before marquee",
                            ctx -> colorProviderContainer(ctx).selectResource(null, false));
            // The helper appends its steps to g, which is why the fluent chain is broken here and
            // resumed on g afterwards.
            dragMarquee(g,
                    ctx -> colorProviderContainer(ctx).scrollerView.viewPort,
                    ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"),
                    ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "beta"));
            // Resumes the chain after the marquee steps appended by the helper.
            g
                    .check("marquee drag selected alpha and beta",
                            ctx -> selectedResourceNames(ctx).equals(Set.of("alpha", "beta")))
                    .check("marquee rect removed after drag end",
                            ctx -> ctx.query().withClass("__resource-drag-selection__").count() == 0)
                    // ---- batch copy (paste) with undo
                    .click("right-click alpha while alpha+beta selected",
                            ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha"), 1)
                    .check("right-clicking a selected item preserves multi-selection",
                            ctx -> selectedResourceNames(ctx).equals(Set.of("alpha", "beta")))
                    .step("click Copy in context menu", ctx -> clickMenuLeaf(ctx, "ldlib.gui.editor.menu.copy"))
                    .waitUntil("batch copy dialog opened",
                            ctx -> ctx.query().withClass("__confirm-button__").count() == 1)
                    .click("confirm batch copy", ctx -> ctx.query().withClass("__confirm-button__").one().element(), 0)
                    .waitUntil("2 copies created (6 total)",
                            ctx -> colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 6)
                    .step("undo batch copy", ctx -> editor(ctx).historyView.undo())
                    .waitUntil("undo restores 4 items",
                            ctx -> colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 4)
                    // ---- batch remove with undo
                    .click("select gamma", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "gamma"), 0)
                    .step("ctrl+click delta", ctx -> clickWithMod(ctx,
                            cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "delta"), 2))
                    .check("gamma and delta selected",
                            ctx -> selectedResourceNames(ctx).equals(Set.of("gamma", "delta")))
                    .click("right-click gamma", ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "gamma"), 1)
                    .step("click Remove in context menu", ctx -> clickMenuLeaf(ctx, "ldlib.gui.editor.menu.remove"))
                    .waitUntil("batch remove confirmation dialog opened",
                            ctx -> ctx.query().withClass("__confirm-button__").count() == 1)
                    .click("confirm batch remove", ctx -> ctx.query().withClass("__confirm-button__").one().element(), 0)
                    .waitUntil("gamma and delta removed (2 left)",
                            ctx -> colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 2)
                    .step("undo batch remove", ctx -> editor(ctx).historyView.undo())
                    .waitUntil("undo restores all 4 items",
                            ctx -> colorProviderContainer(ctx).scrollerView.viewContainer.getChildren().size() == 4)
                    // ---- inline rename cancelled with Escape
                    .step("start inline rename on alpha and cancel with Escape", ctx -> {
                        ResourceProviderContainer<Integer> pc = colorProviderContainer(ctx);
                        // The path is rebuilt from the name rather than taken from the grid, so
                        // this works after the earlier undo replaced the cells.
                        IResourcePath alphaPath = pc.resourceProvider.createSubPath("alpha");
                        pc.selectResource(alphaPath, false);
                        pc.renameResource(alphaPath);
                    })
                    .waitUntil("inline rename field appeared for cancel test",
                            ctx -> ctx.query().withClass("__resource-rename-field__").count() == 1)
                    .step("type text then press Escape", ctx -> {
                        TextField field = (TextField) ctx.query().withClass("__resource-rename-field__").one().element();
                        field.setText("should_not_commit", false);
                        // Escape must close the field without applying the typed text. The check
                        // below confirms that no cell took the new name.
                        ctx.input().keyDown(InputConstants.KEY_ESCAPE, 0);
                        ctx.input().keyUp(InputConstants.KEY_ESCAPE, 0);
                    })
                    .waitUntil("rename field closed after Escape",
                            ctx -> ctx.query().withClass("__resource-rename-field__").count() == 0)
                    .check("Escape cancelled rename and restored original label",
                            ctx -> cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha") != null
                                    && cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "should_not_commit") == null)
                    // ---- inline rename with wide field (uiWidth=15, field should be at least 90px)
                    .step("start inline rename on alpha at narrow uiWidth=15", ctx -> {
                        ResourceProviderContainer<Integer> pc = colorProviderContainer(ctx);
                        // A second rename on alpha runs after the cancelled one, showing that
                        // cancel left the resource renameable.
                        IResourcePath alphaPath = pc.resourceProvider.createSubPath("alpha");
                        pc.selectResource(alphaPath, false);
                        pc.renameResource(alphaPath);
                    })
                    .waitUntil("inline rename field appeared",
                            ctx -> ctx.query().withClass("__resource-rename-field__").count() == 1)
                    .step("verify rename field is wider than narrow cell", ctx -> {
                        UIElement field = ctx.query().withClass("__resource-rename-field__").one().element();
                        UIElement cell = cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "");
                        // The 0.5px slack absorbs float layout rounding just under 90.
                        ctx.check("rename field width >= INLINE_RENAME_MIN_WIDTH (90)",
                                field.getSizeWidth() >= 89.5f, ">= 90", field.getSizeWidth());
                        // When no cell matches, only the field width is checked.
                        if (cell != null) {
                            ctx.check("cell itself remained narrow (~15px)",
                                    cell.getSizeWidth() <= 20.0f, "<= 20", cell.getSizeWidth());
                        }
                    })
                    .screenshot("01_resource_wide_rename")
                    .step("type new name and press Enter", ctx -> {
                        TextField field = (TextField) ctx.query().withClass("__resource-rename-field__").one().element();
                        field.setText("alpha_renamed", false);
                        ctx.input().keyDown(InputConstants.KEY_RETURN, 0);
                        ctx.input().keyUp(InputConstants.KEY_RETURN, 0);
                    })
                    .waitUntil("rename field closed and alpha_renamed exists",
                            ctx -> ctx.query().withClass("__resource-rename-field__").count() == 0
                                    && cellNamed(colorProviderContainer(ctx).scrollerView.viewContainer, "alpha_renamed") != null)
                    .check("label width returned to cell width after rename",
                            ctx -> {
                                UIElement cell = cellNamed(
                                        colorProviderContainer(ctx).scrollerView.viewContainer, "alpha_renamed");
                                // The width is compared again after commit to confirm that the
                                // widened field did not leave the cell wide.
                                return cell != null && cell.getSizeWidth() <= 20.0f;
                            });
        });

        // ============================================================ group: asset browser ops
        s.group("asset browser: multi-select, marquee, batch copy/paste/delete, drag-move, wide rename", g -> {
            g.step("setup temp asset browser directory with sub/ and a.txt, b.txt, c.txt", ctx -> {
                File root = new File(ctx.mc().gameDirectory, "ldlib2-uitest/asset-multiselect");
                FileOps.deleteRecursively(root);
                // This creates the root as well as sub. Because the root was just deleted, a false
                // return means the directory could not be created.
                ctx.require("created sub dir", new File(root, "sub").mkdirs());
                writeFile(ctx, new File(root, "a.txt"), "aaa");
                writeFile(ctx, new File(root, "b.txt"), "bbb");
                writeFile(ctx, new File(root, "c.txt"), "ccc");
                ctx.put(ASSET_DIR, root);

                ResourceView view = editor(ctx).resourceView;
                view.tabView.selectTab(view.getAssetBrowserTab());
                AssetBrowser ab = view.getAssetBrowser();
                // The .txt fixtures have to be listed, and the later waits count them.
                ab.setShowAllFiles(true);
                ab.setDisplayMode(Resource.DisplayMode.GRID);
                ab.setUiWidth(15); // narrow cells
                // The root is set last, after mode and width, so the first listing already uses
                // the narrow grid.
                ab.setRoot(root);
            }).waitUntil("asset browser shows sub, a.txt, b.txt, c.txt",
                            ctx -> browser(ctx).gridScroller.viewContainer.getChildren().size() == 4
                                    && cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt") != null)
                    // ---- empty-space click clears selection
                    .click("select a.txt", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 0)
                    .check("a.txt selected", ctx -> selectedAssetNames(ctx).equals(Set.of("a.txt")))
                    .step("click empty space in asset browser viewport", ctx -> {
                        var vp = browser(ctx).gridScroller.viewPort;
                        float ex = vp.getPositionX() + vp.getSizeWidth() - 12;
                        float ey = vp.getPositionY() + vp.getSizeHeight() - 12;
                        ctx.input().moveTo(ex, ey);
                        ctx.input().mouseDown(ex, ey, 0);
                        ctx.input().mouseUp(ex, ey, 0);
                    })
                    .check("empty-space click clears asset browser selection",
                            ctx -> browser(ctx).getSelectedFiles().isEmpty()
                                    && browser(ctx).getSelectedFile() == null)
                    // ---- ctrl / shift
                    .click("select a.txt", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 0)
                    .step("ctrl+click c.txt", ctx -> clickWithMod(ctx,
                            cellNamed(browser(ctx).gridScroller.viewContainer, "c.txt"), 2))
                    .check("ctrl+click selected a.txt and c.txt",
                            ctx -> selectedAssetNames(ctx).equals(Set.of("a.txt", "c.txt")))
                    .step("shift+click b.txt", ctx -> clickWithMod(ctx,
                            cellNamed(browser(ctx).gridScroller.viewContainer, "b.txt"), 1))
                    .check("shift+click range selected b.txt and c.txt",
                            ctx -> selectedAssetNames(ctx).equals(Set.of("b.txt", "c.txt")))
                    .step("clear selection before marquee", ctx -> browser(ctx).clearSelection());
            dragMarquee(g,
                    ctx -> browser(ctx).gridScroller.viewPort,
                    ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"),
                    ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "b.txt"));
            // Resumes the chain after the marquee steps appended by the helper.
            g
                    .check("marquee drag selected a.txt and b.txt",
                            ctx -> selectedAssetNames(ctx).equals(Set.of("a.txt", "b.txt")))
                    .screenshot("02_asset_browser_multiselect")
                    // ---- batch copy + paste into a subdirectory (no name conflicts)
                    .click("right-click a.txt with a.txt+b.txt selected",
                            ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 1)
                    .step("click Copy", ctx -> clickMenuLeaf(ctx, "ldlib.gui.editor.menu.copy"))
                    .step("open sub directory", ctx ->
                            browser(ctx).openDirectory(new File((File) ctx.get(ASSET_DIR), "sub")))
                    .waitUntil("sub directory is open and empty",
                            ctx -> browser(ctx).gridScroller.viewContainer.getChildren().isEmpty())
                    .step("right-click empty space in sub", ctx -> {
                        UIElement vp = browser(ctx).gridScroller.viewPort;
                        // The centre of the still-empty sub viewport is bare space, so the
                        // right-click opens the background menu holding Paste.
                        float ex = vp.getPositionX() + vp.getSizeWidth() / 2;
                        float ey = vp.getPositionY() + vp.getSizeHeight() / 2;
                        ctx.input().moveTo(ex, ey);
                        // Button 1 is the right mouse button, as in the other right-click steps.
                        ctx.input().mouseDown(ex, ey, 1);
                        ctx.input().mouseUp(ex, ey, 1);
                    })
                    .step("click Paste", ctx -> clickMenuLeaf(ctx, "editor.assets.paste"))
                    .waitUntil("a.txt and b.txt pasted into sub",
                            ctx -> browser(ctx).gridScroller.viewContainer.getChildren().size() == 2)
                    // ---- batch delete in the subdirectory
                    .step("select all in sub", ctx -> browser(ctx).selectAll())
                    .check("both pasted files selected",
                            ctx -> selectedAssetNames(ctx).equals(Set.of("a.txt", "b.txt")))
                    .click("right-click a.txt in sub",
                            ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 1)
                    .step("click Remove", ctx -> clickMenuLeaf(ctx, "ldlib.gui.editor.menu.remove"))
                    .waitUntil("batch delete confirmation opened",
                            ctx -> ctx.query().withClass("__confirm-button__").count() == 1)
                    .click("confirm batch delete", ctx -> ctx.query().withClass("__confirm-button__").one().element(), 0)
                    .waitUntil("sub is empty again",
                            ctx -> browser(ctx).gridScroller.viewContainer.getChildren().isEmpty())
                    // ---- batch drag & drop move from root into sub
                    .step("return to root", ctx -> browser(ctx).openDirectory((File) ctx.get(ASSET_DIR)))
                    .waitUntil("root listed again",
                            ctx -> browser(ctx).gridScroller.viewContainer.getChildren().size() == 4)
                    .click("select a.txt", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"), 0)
                    .step("ctrl+click b.txt", ctx -> clickWithMod(ctx,
                            cellNamed(browser(ctx).gridScroller.viewContainer, "b.txt"), 2))
                    .check("a.txt and b.txt selected for drag-move",
                            ctx -> selectedAssetNames(ctx).equals(Set.of("a.txt", "b.txt")));
            dragCellOnto(g,
                    ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "a.txt"),
                    ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "sub"));
            // The move is checked both on disk and in the grid. Two remaining children are sub and
            // c.txt.
            g.waitUntil("both a.txt and b.txt moved into sub",
                            ctx -> new File((File) ctx.get(ASSET_DIR), "sub/a.txt").exists()
                                    && new File((File) ctx.get(ASSET_DIR), "sub/b.txt").exists()
                                    && browser(ctx).gridScroller.viewContainer.getChildren().size() == 2)
                    // ---- wide inline rename (file node)
                    .click("right-click c.txt", ctx -> cellNamed(browser(ctx).gridScroller.viewContainer, "c.txt"), 1)
                    .step("click Rename", ctx -> clickMenuLeaf(ctx, "ldlib.gui.editor.menu.rename"))
                    .waitUntil("asset browser rename field opened",
                            ctx -> ctx.query().withClass("__resource-rename-field__").count() == 1)
                    .check("asset browser rename field width >= 90",
                            ctx -> ctx.query().withClass("__resource-rename-field__").one().element()
                                    .getSizeWidth() >= 89.5f)
                    .step("commit rename to c_renamed.txt", ctx -> {
                        TextField field = (TextField) ctx.query().withClass("__resource-rename-field__").one().element();
                        field.setText("c_renamed.txt", false);
                        ctx.input().keyDown(InputConstants.KEY_RETURN, 0);
                        ctx.input().keyUp(InputConstants.KEY_RETURN, 0);
                    })
                    .waitUntil("c_renamed.txt appears on disk and in grid",
                            ctx -> new File((File) ctx.get(ASSET_DIR), "c_renamed.txt").exists()
                                    && cellNamed(browser(ctx).gridScroller.viewContainer, "c_renamed.txt") != null);
        });

        // =================================================================================== teardown
        s.closeScreen()
                .teardown("cleanup temp providers and folders", ctx -> {
                    // ctx.get yields null when the first group failed before storing the provider,
                    // so each cleanup below is guarded on its own.
                    FileResourceProvider<Integer> provider = (FileResourceProvider<Integer>) ctx.get(COLOR_PROVIDER);
                    if (provider != null) {
                        ResourceInstance<Integer> instance = ColorsResource.INSTANCE.getResourceInstance();
                        instance.removeCustomProvider(provider);
                        Resource.DisplayMode origMode = (Resource.DisplayMode) ctx.get(ORIG_DISPLAY_MODE);
                        Integer origWidth = (Integer) ctx.get(ORIG_UI_WIDTH);
                        // Each setting is restored only if it was captured, so a partial setup
                        // never writes a null back.
                        if (origMode != null) {
                            instance.setDisplayMode(origMode);
                        }
                        if (origWidth != null) {
                            instance.setUiWidth(origWidth, false);
                        }
                    }
                    // Directories are deleted even if the provider part did not run, since either
                    // group may have created them.
                    File resDir = (File) ctx.get(RES_DIR);
                    if (resDir != null) {
                        FileOps.deleteRecursively(resDir);
                    }
                    File assetDir = (File) ctx.get(ASSET_DIR);
                    if (assetDir != null) {
                        FileOps.deleteRecursively(assetDir);
                    }
                });
    }

    // ----------------------------------------------------------------------------- steps / actions

    /** Press on empty space, drag a marquee across the two cells, release. */
    private static void dragMarquee(ScenarioBuilder s,
                                    Function<TestContext, UIElement> viewPortFn,
                                    Function<TestContext, UIElement> firstCellFn,
                                    Function<TestContext, UIElement> secondCellFn) {
        // Step lambdas run later, when the scenario executes, so the drag points are computed in
        // the first step against the live layout and shared with the later steps through this
        // captured array. A plain local could not be assigned from inside a lambda.
        float[] pts = new float[4];
        s.step("aim at empty space below cells for marquee", ctx -> {
            var vp = viewPortFn.apply(ctx);
            var c1 = firstCellFn.apply(ctx);
            var c2 = secondCellFn.apply(ctx);
            // start point: inside the viewport, just right of and below the second cell
            pts[0] = Math.min(vp.getPositionX() + vp.getSizeWidth() - 6,
                    c2.getPositionX() + c2.getSizeWidth() + 4);
            pts[1] = Math.min(vp.getPositionY() + vp.getSizeHeight() - 6,
                    c2.getPositionY() + c2.getSizeHeight() + 18);
            // end point: near the first cell's top-left corner, inside the viewport
            pts[2] = Math.max(vp.getPositionX() + 2, c1.getPositionX() + 2);
            pts[3] = Math.max(vp.getPositionY() + 2, c1.getPositionY() + 2);
            ctx.input().moveTo(pts[0], pts[1]);
        });
        s.step("press on empty space", ctx -> ctx.input().mouseDown(pts[0], pts[1], 0));
        s.step("drag marquee across cells", ctx -> ctx.input().dragTo(pts[2], pts[3], 0));
        // This is checked before release because the overlay is expected to disappear on mouse-up,
        // which the caller verifies separately.
        s.check("marquee overlay is visible mid-drag",
                ctx -> ctx.query().withClass("__resource-drag-selection__").count() == 1);
        s.step("release marquee", ctx -> ctx.input().mouseUp(pts[2], pts[3], 0));
    }

    /** Press on a cell, drag out of it to start the drag, and release over a folder cell. */
    private static void dragCellOnto(ScenarioBuilder s,
                                     Function<TestContext, UIElement> sourceFn,
                                     Function<TestContext, UIElement> targetFn) {
        // As in dragMarquee, the points are filled in when the first step runs, not when the steps
        // are registered, so they follow whatever layout exists at that moment.
        float[] pts = new float[4];
        s.step("aim at cell to drag", ctx -> {
            var src = sourceFn.apply(ctx);
            var dst = targetFn.apply(ctx);
            pts[0] = src.getPositionX() + src.getSizeWidth() / 2;
            pts[1] = src.getPositionY() + src.getSizeHeight() / 2;
            pts[2] = dst.getPositionX() + dst.getSizeWidth() / 2;
            pts[3] = dst.getPositionY() + dst.getSizeHeight() / 2;
            ctx.input().moveTo(pts[0], pts[1]);
        });
        s.step("press dragged cell", ctx -> ctx.input().mouseDown(pts[0], pts[1], 0));
        // intermediate motion with the left button held, halfway across and below the source cell, starts the drag
        s.step("drag out of cell to start drag", ctx -> ctx.input().dragTo((pts[0] + pts[2]) / 2, pts[1] + 25, 0));
        s.step("drag onto target folder", ctx -> ctx.input().dragTo(pts[2], pts[3], 0));
        s.step("drop onto target folder", ctx -> ctx.input().mouseUp(pts[2], pts[3], 0));
    }

    /** Click an element with Ctrl (mod=2) or Shift (mod=1) held. */
    private static void clickWithMod(TestContext ctx, @Nullable UIElement element, int mod) {
        // This fails the scenario before any input is sent when the lookup found no cell.
        ctx.require("target element exists", element != null);
        ElementBounds b = ElementBounds.of(element);
        ctx.input().moveTo(b.centerX(), b.centerY());
        // Any mod other than 2 holds Shift. The values 1 and 2 are GLFW's Shift and Control
        // modifier bits, so mod also serves as the modifier flags on keyDown.
        int key = mod == 2 ? InputConstants.KEY_LCONTROL : InputConstants.KEY_LSHIFT;
        ctx.input().keyDown(key, mod);
        ctx.input().mouseDown(b.centerX(), b.centerY(), 0);
        ctx.input().mouseUp(b.centerX(), b.centerY(), 0);
        // The key is released with no modifiers, because once it is up no modifier is held.
        ctx.input().keyUp(key, 0);
    }

    /** Click the context-menu leaf whose text matches the translation of a key. */
    private static void clickMenuLeaf(TestContext ctx, String translationKey) {
        // The label is resolved through the current language, so the match follows whatever text
        // the menu actually shows.
        String label = Component.translatable(translationKey).getString();
        ArrayList<UIElement> matches = new ArrayList<>();
        for (ElementRef ref : ctx.query().type(Menu.class).list()) {
            collectLeaf(ref.element(), label, matches);
        }
        // Exactly one match is required, so a missing label or two menus offering the same label
        // fail here instead of clicking an arbitrary entry.
        ctx.require("found menu leaf '" + label + "' (found " + matches.size() + ")", matches.size() == 1);
        ElementBounds b = ElementBounds.of(matches.getFirst());
        ctx.input().moveTo(b.centerX(), b.centerY());
        ctx.input().mouseDown(b.centerX(), b.centerY(), 0);
        ctx.input().mouseUp(b.centerX(), b.centerY(), 0);
    }

    private static void collectLeaf(UIElement el, String label, List<UIElement> out) {
        // A matching leaf is collected without searching its own children, so one item cannot be
        // counted twice.
        if (el.hasClass("__menu_leaf-node__") && label.equals(firstText(el))) {
            out.add(el);
            return;
        }
        for (UIElement child : el.getChildren()) {
            collectLeaf(child, label, out);
        }
    }

    /**
     * Depth-first search for the first text element with non-empty text. It returns an empty
     * string when there is none, so callers never receive null.
     */
    private static String firstText(UIElement el) {
        if (el instanceof TextElement text) {
            return text.getText().getString();
        }
        for (UIElement child : el.getChildren()) {
            String s = firstText(child);
            if (!s.isEmpty()) {
                return s;
            }
        }
        return "";
    }

    /** The cell in a grid whose trailing label text equals {@code name}. */
    @Nullable
    private static UIElement cellNamed(UIElement container, String name) {
        // Only direct children of the container are searched, and the label must be the cell's
        // last child. It returns null when no cell matches, which clickWithMod turns into a failed
        // require.
        for (UIElement cell : container.getChildren()) {
            if (!cell.getChildren().isEmpty() && cell.getChildren().getLast() instanceof TextElement label
                    && name.equals(label.getText().getString())) {
                return cell;
            }
        }
        return null;
    }

    private static Set<String> selectedResourceNames(TestContext ctx) {
        ResourceProviderContainer<Integer> pc = colorProviderContainer(ctx);
        // Selected paths are mapped to display names through the container's name supplier, so
        // comparisons use the labels shown in the grid.
        return pc.getSelectedResources().stream()
                .map(p -> (String) pc.getNameSupplier().apply(p))
                .collect(Collectors.toSet());
    }

    private static Set<String> selectedAssetNames(TestContext ctx) {
        return browser(ctx).getSelectedFiles().stream().map(File::getName).collect(Collectors.toSet());
    }

    private static void writeFile(TestContext ctx, File file, String content) {
        try {
            Files.writeString(file.toPath(), content);
        } catch (IOException e) {
            // A failed write turns into a failed require, with the exception text in the message.
            ctx.require("could write " + file + ": " + e, false);
        }
    }

    // ------------------------------------------------------------------------------------- lookups

    private static Editor editor(TestContext ctx) {
        // Exactly one editor is expected on screen.
        return ctx.query().type(Editor.class).one().as(Editor.class);
    }

    private static ResourceContainer<Integer> colorContainer(TestContext ctx) {
        Tab tab = editor(ctx).resourceView.getResourceTabs().get(ColorsResource.INSTANCE);
        // The tab content is cast to the color container, since the tab map is keyed by resource
        // and holds plain tabs.
        return (ResourceContainer<Integer>) tab.getContent();
    }

    private static ResourceProviderContainer<Integer> colorProviderContainer(TestContext ctx) {
        return colorContainer(ctx).getSelectedProviderContainer();
    }

    private static AssetBrowser browser(TestContext ctx) {
        return editor(ctx).resourceView.getAssetBrowser();
    }
}
