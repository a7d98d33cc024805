/*
 * Drives an editor window through five ways of leaving the screen and checks after each that the
 * game's GUI scale option is back at the game's value. Each of the first four groups sets
 * GAME_SCALE, opens an EditorWindow and stores it in the test context under WINDOW, waits for the
 * screen, the ModularUI and the editor's layout, then sets EDITOR_SCALE before the screen goes.
 * The last group instead pops the editor out to its own OS window and sets PLAYER_SCALE there. The
 * window and editor helpers read the stored window back, so a group's later steps depend on its
 * open step having run. Teardown closes leftover OS windows, toasts and the screen, and sets
 * GAME_SCALE again for whatever runs next.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.client.window.OsWindowManager;
import com.lowdragmc.lowdraglib2.editor.keymap.EditorActions;
import com.lowdragmc.lowdraglib2.editor.keymap.KeyChord;
import com.lowdragmc.lowdraglib2.editor.keymap.Keymap;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.TestEditor;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/**
 * Checks that the game's GUI scale comes back when an editor that has a scale of its own
 * leaves the screen: closed through Esc, closed by a plain ModularUI, replaced from outside,
 * or minimized.
 */
@LDLRegisterClient(name = "editor_close_gui_scale", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class EditorCloseGuiScaleScenario implements UIScenario {
    /**
     * Test-context key for the group's EditorWindow; each open step overwrites it, so window()
     * always returns the window of the group now running.
     */
    private static final String WINDOW = "editor_window";
    // A fixed id, so the minimized window can be reopened by it.
    private static final Identifier MINIMIZABLE_ID = LDLib2.id("uitest_editor_close_gui_scale");
    /**
     * GAME_SCALE (2) and EDITOR_SCALE (1) differ, so a scale that is not handed back leaves the
     * option at 1 and fails the "scale is back" checks.
     */
    private static final int GAME_SCALE = 2;
    private static final int EDITOR_SCALE = 1;
    // A scale the player picks while the editor is in its own window.
    private static final int PLAYER_SCALE = 3;

    /**
     * Starts the run at GAME_SCALE, the value every check compares against; 60 is the settle time
     * steps get when they set none, and the groups raise it to 150 after closing the screen.
     */
    @Override
    public void configure(ScenarioOptions options) {
        options
                .defaultSettleMs(60)
                .tags("editor", "window", "scale")
                .guiScale(GAME_SCALE);
    }

    /**
     * Groups run in order, and each first sets GAME_SCALE itself, so its checks do not depend on
     * where the group before it left the option.
     */
    @Override
    public void define(ScenarioBuilder s) {
        // Here the keymap binding is made after layout because editor(ctx) throws until the window
        // has a current editor; focus comes next so the Esc key press reaches the editor's keymap.
        s.group("Esc bound to closing the editor, in the screen LDLib2 hosts it in", g -> g
                        .step("start from the game's own scale", ctx -> setGameScale(ctx, GAME_SCALE))

                        .step("open an editor window", ctx -> {
                            // The window is created and stored before hostAsScreen, so the awaits
                            // and editor() lookups that follow find it under WINDOW.
                            var window = new EditorWindow(TestEditor::new);
                            ctx.put(WINDOW, window);
                            // hostAsScreen is what puts up the ModularUIScreen awaited next; this
                            // group relies on the screen it makes.
                            window.hostAsScreen();
                        })
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()
                        .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)

                        .step("give the editor a scale of its own", ctx -> setGameScale(ctx, EDITOR_SCALE))

                        // Esc bound to the editor's "Close Editor" action.
                        .step("bind Esc to closing the editor", ctx -> editor(ctx).getKeymap()
                                .setBindings(EditorActions.CLOSE_EDITOR,
                                        Keymap.Bindings.of(
                                                KeyChord.key(InputConstants.KEY_ESCAPE),
                                                KeyChord.UNBOUND)))
                        .step("focus the editor", ctx -> editor(ctx).focus())
                        .key(InputConstants.KEY_ESCAPE)
                        .settleMs(150)

                        .check("the editor closed", ctx -> ctx.screen() == null)
                        .check("the game's scale is back", ctx -> gameScale(ctx) == GAME_SCALE)
        )
        .group("Esc in a plain ModularUI, which closes the screen itself", g -> g
                        // Nothing binds Esc here, so this is the close Minecraft does on its own.
                        .step("start from the game's own scale", ctx -> setGameScale(ctx, GAME_SCALE))

                        .openModularUI("an editor window in a plain ModularUI", ctx -> {
                            // Instead of hostAsScreen, the window becomes the root of a ModularUI
                            // the scenario opens itself, so Esc reaches the plain screen's own
                            // close path.
                            var window = new EditorWindow(TestEditor::new);
                            ctx.put(WINDOW, window);
                            // The ModularUI is built for the client player from ctx; the window is
                            // still stored first so uiRemoved can reach its ModularUI after the
                            // close.
                            return new ModularUI(UI.of(window), ctx.player());
                        })
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()
                        .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)

                        .step("give the editor a scale of its own", ctx -> setGameScale(ctx, EDITOR_SCALE))

                        .step("focus the editor", ctx -> editor(ctx).focus())
                        .key(InputConstants.KEY_ESCAPE)
                        .settleMs(150)

                        .check("the screen closed", ctx -> ctx.screen() == null)
                        .check("the game's scale is back", ctx -> gameScale(ctx) == GAME_SCALE)
                        // The option alone is not enough: the game window has to be laid out
                        // at that scale too.
                        .check("and the game window is laid out at it",
                                ctx -> ctx.mc().getWindow().getGuiScale() == GAME_SCALE)
                        .check("its UI is taken down, not laid out again at the game's scale",
                                EditorCloseGuiScaleScenario::uiRemoved)
        )
        .group("the screen replaced from outside", g -> g
                        .step("start from the game's own scale", ctx -> setGameScale(ctx, GAME_SCALE))

                        .step("open an editor window", ctx -> {
                            // Opened as in the first group, but the screen is then cleared with
                            // setScreen(null) rather than by any editor action.
                            var window = new EditorWindow(TestEditor::new);
                            ctx.put(WINDOW, window);
                            window.hostAsScreen();
                        })
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()
                        .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)

                        .step("give the editor a scale of its own", ctx -> setGameScale(ctx, EDITOR_SCALE))

                        .step("close the screen", ctx -> ctx.mc().setScreen(null))
                        .settleMs(150)

                        .check("the game's scale is back", ctx -> gameScale(ctx) == GAME_SCALE)
                        .check("and the game window is laid out at it",
                                ctx -> ctx.mc().getWindow().getGuiScale() == GAME_SCALE)
                        .check("its UI is taken down, not laid out again at the game's scale",
                                EditorCloseGuiScaleScenario::uiRemoved)
        )
        .group("minimizing gives the scale back, and so does closing it once shown again", g -> g
                        // A fixed id, so the minimized window can be shown again by it.
                        .step("start from the game's own scale", ctx -> setGameScale(ctx, GAME_SCALE))

                        .step("open an editor window", ctx -> {
                            // The two-argument constructor gives this window MINIMIZABLE_ID, which
                            // EditorWindow.open uses later to find it; the other groups use the
                            // one-argument form.
                            var window = new EditorWindow(MINIMIZABLE_ID, TestEditor::new);
                            ctx.put(WINDOW, window);
                            window.hostAsScreen();
                        })
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()
                        .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)

                        .step("give the editor a scale of its own", ctx -> setGameScale(ctx, EDITOR_SCALE))

                        .step("minimize it", ctx -> window(ctx).minimizeWindow())
                        .settleMs(150)

                        .check("the screen closed", ctx -> ctx.screen() == null)
                        .check("the game's scale is back", ctx -> gameScale(ctx) == GAME_SCALE)

                        .step("show it again", ctx -> {
                            // Reopening by the id hands back the window that was minimized.
                            var window = EditorWindow.open(MINIMIZABLE_ID, TestEditor::new);
                            // Compared by identity: the later close step acts on window(ctx), the
                            // stored instance, so it only closes what is on screen when the two
                            // are the same object.
                            ctx.check("the minimized window came back", window == window(ctx));
                            // Shows the returned window; once the check passes it is the same
                            // object as the stored one.
                            window.hostAsScreen();
                        })
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()

                        .step("close it", ctx -> window(ctx).closeWindow())
                        .settleMs(150)
                        .check("the screen closed", ctx -> ctx.screen() == null)
                        .check("the game's scale is still the game's", ctx -> gameScale(ctx) == GAME_SCALE)
        )
        .group("closing an editor in its own window leaves the game's scale alone", g -> g
                        .step("start from the game's own scale", ctx -> setGameScale(ctx, GAME_SCALE))

                        .step("open an editor window", ctx -> {
                            // No EDITOR_SCALE step in this group: the scale change happens after
                            // the pop out, as a player choice the close must not undo.
                            var window = new EditorWindow(TestEditor::new);
                            ctx.put(WINDOW, window);
                            window.hostAsScreen();
                        })
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI()
                        .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)

                        .step("pop it out", ctx -> ctx.check("popped out", window(ctx).popOutToOsWindow()))
                        .frames(20)
                        .check("it is in its own window", ctx -> window(ctx).isInOsWindow())

                        // Picked while the editor is in its own window.
                        .step("the player picks a scale of their own", ctx -> setGameScale(ctx, PLAYER_SCALE))

                        .step("close it", ctx -> window(ctx).closeWindow())
                        .frames(20)

                        .check("the window is gone", ctx -> !window(ctx).isInOsWindow())
                        .check("the player's scale stands", ctx -> gameScale(ctx) == PLAYER_SCALE)
        )
        .teardown("close any window the run left behind", ctx -> {
            // Closes every host OsWindowManager still lists, such as the popped-out window when
            // the last group fails before its close step.
            for (var host : OsWindowManager.hosts()) {
                OsWindowManager.close(host);
            }
        })
        .teardown("clear the toasts", ctx -> ctx.mc().getToastManager().clear())
        .teardown("close the screen", ctx -> ctx.mc().setScreen(null))
        .teardown("put the game's scale back", ctx -> setGameScale(ctx, GAME_SCALE));
    }

    /// Sets the game's GUI scale, and lays the game out again if it changed.
    private static void setGameScale(TestContext ctx, int scale) {
        // Only writes and relayouts when the value differs, so calling it with the current scale
        // changes nothing; resizeGui is what makes the window's getGuiScale follow the option,
        // which the "laid out at it" checks read.
        var options = ctx.mc().options;
        if (options.guiScale().get() != scale) {
            options.guiScale().set(scale);
            ctx.mc().resizeGui();
        }
    }

    /**
     * Reads the option, not the scale the window is laid out at; the separate getGuiScale checks
     * are what catch the two differing.
     */
    private static int gameScale(TestContext ctx) {
        return ctx.mc().options.guiScale().get();
    }

    /// Whether the editor's UI has been taken down, or there is none.
    private static boolean uiRemoved(TestContext ctx) {
        // Passes when the window has no ModularUI or its ModularUI reports removed; only a
        // ModularUI that still exists and is not removed fails the check.
        var mui = window(ctx).getModularUI();
        return mui == null || mui.isRemoved();
    }

    /**
     * Returns whatever the group's open step stored under WINDOW, so it only makes sense after
     * that step.
     */
    private static EditorWindow window(TestContext ctx) {
        return ctx.get(WINDOW);
    }

    /**
     * Throws rather than returning null, so a step that goes on to use the editor fails with this
     * message instead of a NullPointerException.
     */
    private static Editor editor(TestContext ctx) {
        var editor = window(ctx).getCurrentEditor();
        if (editor == null) {
            throw new IllegalStateException("The editor window has no editor");
        }
        return editor;
    }
}
