/*
 * Drives one UI editor, opened through the UI editor's menu for the server-side player, through
 * restore, pop out to its own OS window, dock back, minimize, a dock whose reopener refuses, and
 * two closes. After each move it checks whether the same editor instance came back in the expected
 * state or, for the closes, was torn down. rememberEditor stores the window, the editor and a
 * counter of its "removed" events in the test context; sameEditor and removals compare against
 * those, so groups share state in order: the first group remembers an editor the next four keep
 * acting on, and the seventh remembers a new one. Toast checks read the toast manager's private
 * lists by reflection, and JEI checks ask the JEI runtime whether it has GUI properties for the
 * current screen.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.client.window.OsWindowManager;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorOsWindow;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;
import com.lowdragmc.lowdraglib2.gui.editor.UIEditor;
import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.integration.xei.jei.LDLibJEIPlugin;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jetbrains.annotations.Nullable;

/**
 * Checks that an editor restored in the UI editor's menu docks back into that menu, and does
 * so as the editor it was rather than as a new one, with JEI beside it.
 */
@LDLRegisterClient(name = "editor_dock_menu_host", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class EditorDockMenuHostScenario implements UIScenario {
    /**
     * Test-context keys shared across groups: WINDOW, EDITOR and REMOVALS are set together by
     * rememberEditor, and OS_WINDOW only by the last group.
     */
    private static final String WINDOW = "editor_window";
    private static final String EDITOR = "editor";
    private static final String REMOVALS = "editor_removals";
    private static final String OS_WINDOW = "os_window";

    /// Translation key of the title of the toast shown when an editor is minimized.
    private static final String MINIMIZED_TOAST = "editor.minimized.title";

    /**
     * A world is required because the menu is opened for the server-side player through
     * PlayerUIMenuType.openUI.
     */
    @Override
    public void configure(ScenarioOptions options) {
        options
                .defaultSettleMs(60)
                .tags("editor", "window", "xei")
                .requiresWorld(true)
                .guiScale(2);
    }

    /**
     * Groups run in order and depend on each other: the editor each group works on is the one the
     * groups before it left open.
     */
    @Override
    public void define(ScenarioBuilder s) {
        // The editor is remembered before anything moves it, so every later sameEditor and
        // removals check compares against this instance and its counter.
        s.group("a restored editor in its menu has JEI beside it", g -> {
            // openThroughMenu appends its steps to the same builder g, which is why this group is
            // a block rather than one chain.
            openThroughMenu(g);
            // Runs after the awaits, since rememberEditor reads the root element of the UI open
            // now.
            g.step("remember the editor", ctx -> rememberEditor(ctx))
                    .step("restore it", ctx -> {
                        // Through the toggle, so it is only restored if it opened maximized.
                        if (window(ctx).isMaximized()) {
                            // Toggling only when maximized keeps a window that opened restored
                            // from being maximized by the toggle, which the next check would then
                            // fail.
                            window(ctx).toggleMaximized();
                        }
                    })
                    .frames(5)
                    .check("it is restored", ctx -> !window(ctx).isMaximized())
                    .waitUntil("JEI attaches", ctx -> Jei.attachedTo(ctx.mc().screen));
        })
        .group("the title bar toggle moves it into its own window", g -> g
                        .step("click the toggle", ctx -> {
                            // The toggle is looked up fresh in the title bar, and pressed and
                            // released at its centre with button 0 in the game window's input.
                            var toggle = ElementBounds.of(hostToggle(ctx));
                            ctx.input().mouseDown(toggle.centerX(), toggle.centerY(), 0);
                            ctx.input().mouseUp(toggle.centerX(), toggle.centerY(), 0);
                        })
                        .frames(25)

                        .check("it is in its own window", ctx -> window(ctx).isInOsWindow())
                        .check("it fills that window", ctx -> window(ctx).isMaximized())
                        // In its own window it is no longer parked in the menu.
                        .check("the game window has no screen", ctx -> ctx.mc().screen == null)
                        .check("it prefers its own window now", ctx -> window(ctx).prefersOsWindow())
        )
        .group("the toggle in its window docks it back through the menu", g -> g
                        .step("click the toggle in its window", ctx -> ctx.input(window(ctx).getOsWindow())
                                .moveTo(hostToggle(ctx))
                                .mouseDown(0)
                                .mouseUp(0))
                        .awaitScreen(ModularUIContainerScreen.class)
                        .awaitModularUI()
                        .frames(5)

                        .check("its window closed", ctx -> !window(ctx).isInOsWindow() && !OsWindowManager.hasWindows())
                        // The same editor, not a fresh one.
                        .check("the same editor came back", ctx -> sameEditor(ctx))
                        .check("it is restored as it was before popping out", ctx -> !window(ctx).isMaximized())
                        .check("it no longer prefers its own window", ctx -> !window(ctx).prefersOsWindow())
                        // No minimize happened, so no minimize toast may show.
                        .check("no minimized toast for a dock", ctx -> !systemToastKeys(ctx).contains(MINIMIZED_TOAST))
                        // A dock is not a tear-down: the editor survives it.
                        .check("the editor was never torn down on the way", ctx -> removals(ctx) == 0)
                        .waitUntil("JEI attaches again", ctx -> Jei.attachedTo(ctx.mc().screen))
                        .screenshot("01_docked_back_with_jei")
        )
        // Minimized in its own window, then reopened through the menu: it has to come back as
        // the same, restored editor.
        .group("minimized from its own window, it comes back restored", g -> {
            // Pops it out again: the third group docked it back into the menu screen.
            g.step("pop it out", ctx -> ctx.check("popped out", window(ctx).popOutToOsWindow()))
                    .frames(20)
                    .check("it is in its own window", ctx -> window(ctx).isInOsWindow())
                    .step("minimize it", ctx -> window(ctx).minimizeWindow())
                    .frames(5)
                    .check("its window closed", ctx -> !OsWindowManager.hasWindows());

            // Reopening the menu is what brings the minimized editor back; the checks that follow
            // require it to be the instance remembered in the first group.
            openThroughMenu(g);
            // Unlike the third group, this group expects the minimize toast, since the player did
            // minimize.
            g.check("the same editor came back", ctx -> sameEditor(ctx))
                    .check("it is restored as it was before popping out", ctx -> !window(ctx).isMaximized())
                    // This one did come from a minimize, so the toast is expected here.
                    .check("a minimize the player asked for still says so", ctx -> systemToastKeys(ctx).contains(MINIMIZED_TOAST))
                    .check("the editor was never torn down on the way", ctx -> removals(ctx) == 0)
                    .waitUntil("JEI attaches", ctx -> Jei.attachedTo(ctx.mc().screen));
        })
        .group("a reopener that cannot reopen docks into a plain screen", g -> g
                        // A reopener that answers false, so docking has to fall back to a
                        // plain screen.
                        .step("make the reopener refuse", ctx -> window(ctx).setGameWindowReopener(() -> false))
                        .step("pop it out", ctx -> ctx.check("popped out", window(ctx).popOutToOsWindow()))
                        .frames(20)
                        .step("dock it", ctx -> ctx.check("docked", window(ctx).dockIntoGameWindow()))
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()
                        .frames(5)

                        .check("its window closed", ctx -> !OsWindowManager.hasWindows())
                        .check("it is in a plain screen",
                                ctx -> ctx.mc().screen != null && ctx.mc().screen.getClass() == ModularUIScreen.class)
                        .check("the same editor came back", ctx -> sameEditor(ctx))
                        .check("it is restored as it was before popping out", ctx -> !window(ctx).isMaximized())
                        .check("the editor was never torn down on the way", ctx -> removals(ctx) == 0)
        )
        .group("closing it still tears it down", g -> {
            // Unlike a dock, this close must not hand the editor over.
            g.closeScreen()
                    .frames(5);

            // The menu builds a new EditorWindow after the close; WINDOW still holds the old one,
            // so editorWindow and window now differ.
            openThroughMenu(g);
            // Counts "removed" events on the editor the first group remembered; one tear-down
            // gives 1 and passes.
            g.check("the old editor was torn down", ctx -> removals(ctx) > 0)
                    .check("a new editor opened", ctx -> editorWindow(ctx) != window(ctx));
        })
        // Exiting from the editor's own window throws the editor away, so reopening the menu
        // must give a new one.
        .group("exiting it from its own window tears it down", g -> {
            // Replaces WINDOW, EDITOR and REMOVALS with the new editor from the previous group, so
            // this group's counter starts at 0 and only counts its own exit.
            g.step("remember the new editor", ctx -> rememberEditor(ctx))
                    .step("pop it out", ctx -> {
                        // Popping out must succeed before getOsWindow is read; the OS window is
                        // kept because window(ctx) no longer has one after the exit.
                        ctx.check("popped out", window(ctx).popOutToOsWindow());
                        // Kept so a later check can ask whether its UI was torn down.
                        ctx.put(OS_WINDOW, window(ctx).getOsWindow());
                    })
                    .frames(20)
                    .step("exit it", ctx -> window(ctx).closeWindow())
                    .frames(10)
                    .check("its window closed", ctx -> !OsWindowManager.hasWindows())
                    .check("the window's UI was torn down",
                            ctx -> ((EditorOsWindow) ctx.get(OS_WINDOW)).getModularUI().isRemoved())
                    .check("the editor was torn down", ctx -> removals(ctx) > 0);

            // As in the group before, the reopened menu must hold a different EditorWindow from
            // the one stored under WINDOW.
            openThroughMenu(g);
            g.check("it was not left parked: a new editor opened",
                    ctx -> editorWindow(ctx) != window(ctx));
        })
        .teardown("close any window the run left behind", ctx -> {
            // Closes every host OsWindowManager still lists, such as a popped-out editor left by a
            // group that failed midway.
            for (var host : OsWindowManager.hosts()) {
                OsWindowManager.close(host);
            }
        })
        .teardown("close the screen", ctx -> {
            // Closes the menu's container for the player when there is one, then clears any screen
            // that remains.
            if (ctx.player() != null) {
                ctx.player().closeContainer();
            }
            ctx.mc().setScreen(null);
        });
    }

    /**
     * Opens UIEditor.WINDOW_ID for the server-side player, waits for the container screen and its
     * ModularUI, then five frames; groups use it both for the first open and for every reopen.
     */
    private static void openThroughMenu(ScenarioBuilder g) {
        g.server("open the UI editor's menu", sc -> PlayerUIMenuType.openUI(sc.player(), UIEditor.WINDOW_ID))
                .awaitScreen(ModularUIContainerScreen.class)
                .awaitModularUI()
                .frames(5);
    }

    /// Remembers the editor that is open now, and counts how often it is removed later. The
    /// count is what tells a group that the editor was docked back rather than rebuilt.
    private static void rememberEditor(TestContext ctx) {
        // Reads the window from the UI open now, so it must follow an open through the menu.
        var window = editorWindow(ctx);
        var editor = window.getCurrentEditor();
        // Checked before addEventListener dereferences the editor.
        ctx.require("the editor is open", editor != null);

        // An AtomicInteger because the listener lambda needs a mutable holder; the count only
        // grows, so removals() reports every tear-down since remembering.
        var removals = new AtomicInteger();
        editor.addEventListener("removed", e -> removals.incrementAndGet());
        ctx.put(WINDOW, window);
        ctx.put(EDITOR, editor);
        ctx.put(REMOVALS, removals);
    }

    /**
     * Reads the counter rememberEditor stored; it fails if called before any group has remembered
     * an editor.
     */
    private static int removals(TestContext ctx) {
        return ((AtomicInteger) ctx.get(REMOVALS)).get();
    }

    /**
     * Uses the root element of the UI open now, not the stored window; comparing the two is how
     * groups tell a docked-back editor from a new one.
     */
    private static EditorWindow editorWindow(TestContext ctx) {
        if (ctx.requireUI().ui.rootElement instanceof EditorWindow window) {
            return window;
        }
        throw new IllegalStateException("The open UI is not an editor window");
    }

    private static EditorWindow window(TestContext ctx) {
        return ctx.get(WINDOW);
    }

    /**
     * Both comparisons are by identity: the open UI's root must be the stored window, and that
     * window's current editor the remembered one.
     */
    private static boolean sameEditor(TestContext ctx) {
        Editor editor = ctx.get(EDITOR);
        return editorWindow(ctx) == window(ctx) && window(ctx).getCurrentEditor() == editor;
    }

    /**
     * Searches the current editor's buttonContainer for the id "editor_host_toggle" and throws
     * when it is absent, so a click step fails with a clear message.
     */
    private static UIElement hostToggle(TestContext ctx) {
        var editor = window(ctx).getCurrentEditor();
        ctx.require("the editor is open", editor != null);
        return editor.buttonContainer.selectId("editor_host_toggle")
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No host toggle in the title bar"));
    }

    /// The queued and visible toasts that are the system kind, by the key of their translated
    /// title. The toast manager keeps them private, so they are read by reflection.
    private static List<String> systemToastKeys(TestContext ctx) {
        // Collects queued toasts directly and visible ones through each entry's getToast, then
        // keeps the translation keys of system-toast titles; any reflective failure becomes an
        // IllegalStateException that fails the check.
        try {
            var toasts = ctx.mc().getToastManager();

            var all = new ArrayList<Toast>();
            var queued = ToastManager.class.getDeclaredField("queued");
            queued.setAccessible(true);
            // Iterated as Iterable<?> because the field's element type is not known at compile
            // time; each element is cast to Toast.
            for (var toast : (Iterable<?>) queued.get(toasts)) {
                all.add((Toast) toast);
            }
            var visible = ToastManager.class.getDeclaredField("visibleToasts");
            visible.setAccessible(true);
            for (var instance : (Iterable<?>) visible.get(toasts)) {
                // Looked up on each entry's runtime class, since the visible list holds wrapper
                // objects rather than toasts.
                var getToast = instance.getClass().getDeclaredMethod("getToast");
                getToast.setAccessible(true);
                all.add((Toast) getToast.invoke(instance));
            }

            var title = SystemToast.class.getDeclaredField("title");
            title.setAccessible(true);
            var keys = new ArrayList<String>();
            for (var toast : all) {
                // Toasts that are not system toasts, or whose title is not translatable, are
                // skipped, so contains(MINIMIZED_TOAST) only ever sees translation keys.
                if (toast instanceof SystemToast && ((Component) title.get(toast)).getContents() instanceof TranslatableContents contents) {
                    keys.add(contents.getKey());
                }
            }
            return keys;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read the toast queue", e);
        }
    }

    private static final class Jei {
        /**
         * False while JEI's runtime is unset or there is no screen; true once JEI reports GUI
         * properties for the screen, which the waitUntil steps poll for.
         */
        static boolean attachedTo(@Nullable Screen screen) {
            var runtime = LDLibJEIPlugin.jeiRuntime;
            return runtime != null && screen != null && runtime.getScreenHelper().getGuiProperties(screen).isPresent();
        }
    }
}
