/*
 * Opens a test editor window, changes its appearance settings step by step and checks which font
 * each text element resolves to and which stylesheets the style engine holds. Steps share state
 * through the test context under string keys: the window, the fonts the theme gave before the
 * preference was touched, the settings instance before a cancel, and the UI before the editor
 * moves. Groups run in order and build on each other; the turn-off group compares against fonts
 * captured in the first group. The helpers read fonts from element styles and sheets from the
 * style engine, so every check looks at resolved state rather than at the settings object.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.client.window.OsWindowHost;
import com.lowdragmc.lowdraglib2.client.window.OsWindowManager;
import com.lowdragmc.lowdraglib2.editor.settings.AppearanceSettings;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;
import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Dialog;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextArea;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.elements.codeeditor.CodeEditor;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.TestEditor;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Registered on the client in the ui_scenario registry under the ldlib2 group, for the development
 * environment only.
 */
@LDLRegisterClient(
        name = "editor_custom_font",
        registry = "ldlib2:ui_scenario",
        group = "ldlib2",
        environment = RegistrationEnvironment.DEV_ONLY)
public class EditorCustomFontScenario implements UIScenario {

    /**
     * The same id creates the window and later reopens it, which is how the reopen step can expect
     * to get back the minimized window instead of a new one.
     */
    private static final Identifier WINDOW_ID = LDLib2.id("uitest_editor_custom_font");
    /**
     * Fonts in the default namespace, used as the picks. UNIFORM is checked to be on no text
     * before the preference is turned on, so finding it afterwards can only come from the
     * preference.
     */
    private static final Identifier UNIFORM = Identifier.withDefaultNamespace("uniform");
    /**
     * Picked after the cancel, so that a font change can be told apart from the UNIFORM sheet
     * still being applied.
     */
    private static final Identifier DEFAULT = Identifier.withDefaultNamespace("default");

    /**
     * Keys into the test context. Each value is stored by one step and read by later steps, so a
     * step that reads a key depends on an earlier step having run.
     */
    private static final String WINDOW = "editor_window";
    private static final String THEME_FONTS = "theme_fonts";
    private static final String SETTINGS = "settings_instance";
    private static final String MODULAR_UI = "modular_ui";

    /// A text a stylesheet styles by id, and one whose font is set from code rather than style.
    private static final String THEMED_PROBE = "font-probe-themed";
    /**
     * Excluded from allIn, because a font set from code is expected to survive the preference.
     */
    private static final String INLINE_PROBE = "font-probe-inline";

    /**
     * Steps settle for 80 ms by default and the GUI scale is fixed at 2; the tags only group the
     * scenario.
     */
    @Override
    public void configure(ScenarioOptions options) {
        // Returns nothing; the options object is configured in place through its fluent calls.
        options
                .defaultSettleMs(80)
                .tags("editor", "appearance", "font")
                .guiScale(2);
    }

    /**
     * The steps build on one another, so reordering groups changes what each check sees.
     */
    @Override
    public void define(ScenarioBuilder s) {
        // The window is stored before it is hosted, so the teardown can still close it if a later
        // wait fails.
        s.step("open an editor window", ctx -> {
                    var editorWindow = new EditorWindow(WINDOW_ID, TestEditor::new);
                    ctx.put(WINDOW, editorWindow);
                    editorWindow.hostAsScreen();
                })
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                // Wait until the editor has been sized before touching its settings.
                .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)

                .group("without the preference the theme decides",
                        g -> g
                                .step("modern theme, no custom font, in the game window", ctx -> apply(ctx, settings -> {
                                    // The run starts from a known theme with the preference off,
                                    // so the fonts captured next are the theme's own.
                                    settings.setStylesheet(StylesheetManager.MODERN_MERGED);
                                    settings.setCustomFont(false);
                                    // Keep the editor in the game window.
                                    settings.setPreferOsWindow(false);
                                }))
                                .frames(2)

                                // What the theme gives each text, read before the preference touches
                                // anything. Comparing against this — rather than against a hard-coded
                                // font — is what makes "give it back" a real check.
                                .step("remember the theme's fonts", ctx -> {
                                    // Keyed by instance identity, so each element keeps its own
                                    // entry however UIElement defines equals. The map is later
                                    // used to find texts whose font changed.
                                    var fonts = new IdentityHashMap<UIElement, Identifier>();
                                    for (var text : texts(editor(ctx))) {
                                        fonts.put(text, fontOf(text));
                                    }
                                    // Read back by the turn-off group, which expects every text
                                    // still in a UI to be in the same font as here.
                                    ctx.put(THEME_FONTS, fonts);
                                })

                                .check("no text is in the probe font yet", ctx ->
                                        texts(editor(ctx)).stream().noneMatch(text -> UNIFORM.equals(fontOf(text))))
                                .check("there is no preference sheet", ctx -> userSheets(editor(ctx)).isEmpty())
                )

                .group("a custom font overrides the theme",
                        g -> g
                                .step("add a text the theme styles by id, and one with a font set from code", ctx -> {
                                    // The themed probe gets its font only from the sheet added
                                    // below. The inline probe gets JETBRAINS_MONO_BOLD through its
                                    // own text style, with no sheet involved.
                                    var themed = new Label();
                                    themed.setText("themed").setId(THEMED_PROBE);
                                    var inline = new Label();
                                    inline.textStyle(style -> style.font(LDLibFonts.JETBRAINS_MONO_BOLD))
                                            .setText("inline").setId(INLINE_PROBE);
                                    // The rule that follows selects the probe by id, qualified
                                    // with two :not() clauses, so it carries id specificity. The
                                    // check after two frames confirms that it takes effect before
                                    // the preference exists.
                                    editor(ctx).addChildren(themed, inline);

                                    // A rule naming the probe by id, as a theme might.
                                    editor(ctx).getModularUI().getStyleEngine().addStylesheet(
                                            Stylesheet.parse("#" + THEMED_PROBE + ":not(code-editor):not(text-field) { "
                                                    + "font: " + LDLibFonts.JETBRAINS_MONO_BOLD + "; }"));
                                })
                                .frames(2)
                                .check("the theme rule holds without the preference", ctx ->
                                        LDLibFonts.JETBRAINS_MONO_BOLD.equals(fontOf(probe(ctx, THEMED_PROBE))))

                                .step("turn the custom font on", ctx -> apply(ctx, settings -> {
                                    // Both the flag and a provided font are needed; the later
                                    // group shows that a font no pack provides yields no
                                    // preference sheet at all.
                                    settings.setCustomFont(true);
                                    settings.setFont(UNIFORM);
                                }))
                                .frames(2)
                                .check("every text but the code editor's is in it", ctx -> allIn(ctx, UNIFORM))
                                // A rule naming the element by id outranks one naming its type
                                // alone, so the preference has to win over it as well.
                                .check("including the one the theme styles by id", ctx ->
                                        UNIFORM.equals(fontOf(probe(ctx, THEMED_PROBE))))
                                .check("but not the one whose font is set from code", ctx ->
                                        LDLibFonts.JETBRAINS_MONO_BOLD.equals(fontOf(probe(ctx, INLINE_PROBE))))
                                .check("text fields too", ctx ->
                                        texts(editor(ctx)).stream()
                                                .filter(TextField.class::isInstance).count() > 0
                                                && texts(editor(ctx)).stream()
                                                .filter(TextField.class::isInstance)
                                                .allMatch(text -> UNIFORM.equals(fontOf(text))))
                                .check("the code editor stays monospaced", ctx ->
                                        // allMatch holds on an empty stream, so a code editor has to exist as well.
                                        codeEditors(editor(ctx)).stream()
                                                .allMatch(code -> LDLibFonts.JETBRAINS_MONO_BOLD.equals(fontOf(code)))
                                                && !codeEditors(editor(ctx)).isEmpty())
                                // Tooltips read their font from the UI root.
                                .check("tooltips take it from the root", ctx ->
                                        UNIFORM.equals(rootFont(editor(ctx))))
                                .check("one preference sheet, at the user layer", ctx ->
                                        userSheets(editor(ctx)).size() == 1)
                                .screenshot("01_custom_font")
                                .hover("an element with a tooltip", EditorCustomFontScenario::tooltipTarget)
                                .settleMs(400)
                                .screenshot("02_tooltip")
                )

                .group("a dialog the editor opens follows",
                        g -> g
                                .step("open the settings", ctx -> editor(ctx).openSettingsPanel())
                                .frames(3)
                                .check("its texts are in the custom font", ctx -> {
                                    // settingsDialog takes the first Dialog among all elements.
                                    // textsUnder then limits the texts to that dialog's subtree,
                                    // and an empty list fails so the check cannot pass by finding
                                    // no texts.
                                    var dialog = settingsDialog(ctx);
                                    var texts = textsUnder(dialog);
                                    return !texts.isEmpty() && texts.stream().allMatch(text -> UNIFORM.equals(fontOf(text)));
                                })
                                .screenshot("03_settings_dialog")
                                .step("close it", ctx -> settingsDialog(ctx).close())
                                .settleMs(150)
                )

                // The preference overrides whatever the theme is currently styling — switching the
                // theme must not bring the default font back with it.
                .group("switching the theme keeps the font",
                        g -> g
                                .step("switch to carbon", ctx -> apply(ctx, settings ->
                                        settings.setStylesheet(StylesheetManager.CARBON_MERGED)))
                                .frames(2)
                                .check("only the new theme is on", ctx -> {
                                    // Theme sheets are looked up from StylesheetManager and
                                    // compared with contains, so the check passes only if the
                                    // carbon sheet is registered and the modern one is gone.
                                    var sheets = sheets(editor(ctx));
                                    return sheets.contains(theme(StylesheetManager.CARBON_MERGED))
                                            && !sheets.contains(theme(StylesheetManager.MODERN_MERGED));
                                })
                                .check("the font stands", ctx -> allIn(ctx, UNIFORM))
                )

                // Restoring the settings replaces the instance the editor represents; a change made
                // afterwards must still replace the theme and font sheets that were applied.
                .group("after a Cancel, a change still replaces what was applied",
                        g -> g
                                .step("cancel", ctx -> {
                                    // Kept to compare against once the settings are restored.
                                    ctx.put(SETTINGS, appearance(ctx));
                                    // Restoring swaps in a new settings instance, and reapplying
                                    // pushes it to the UI. The stored old instance lets the next
                                    // check prove the swap by reference.
                                    editor(ctx).getEditorSettings().restoreSettings();
                                    editor(ctx).getEditorSettings().applyCurrentSettings();
                                })
                                .check("the settings instance was replaced", ctx ->
                                        appearance(ctx) != ctx.get(SETTINGS))
                                .step("change the theme and the font", ctx -> apply(ctx, settings -> {
                                    // The custom font flag is still on from the earlier group, so
                                    // only the font id and theme change here.
                                    settings.setStylesheet(StylesheetManager.MODERN_MERGED);
                                    settings.setFont(DEFAULT);
                                }))
                                .frames(2)
                                .check("the old theme came off", ctx -> {
                                    // Same pair of checks as after the carbon switch, reversed: a
                                    // sheet left from before the cancel would make this fail.
                                    var sheets = sheets(editor(ctx));
                                    return sheets.contains(theme(StylesheetManager.MODERN_MERGED))
                                            && !sheets.contains(theme(StylesheetManager.CARBON_MERGED));
                                })
                                .check("the old font sheet came off", ctx -> userSheets(editor(ctx)).size() == 1)
                                .check("the new font is on", ctx -> allIn(ctx, DEFAULT))
                )

                // Turning the preference off must give the theme back its fonts.
                .group("turning it off gives the theme its fonts back",
                        g -> g
                                .step("turn the custom font off", ctx -> apply(ctx, settings -> settings.setCustomFont(false)))
                                .frames(2)
                                .check("there is no preference sheet", ctx -> userSheets(editor(ctx)).isEmpty())
                                .check("every text is back to the theme's font", ctx -> {
                                    //noinspection unchecked
                                    var before = (Map<UIElement, Identifier>) ctx.get(THEME_FONTS);
                                    // Texts no longer in a UI, such as those of a closed dialog, are skipped.
                                    var live = before.entrySet().stream()
                                            .filter(entry -> entry.getKey().getModularUI() != null)
                                            .filter(entry -> !entry.getValue().equals(fontOf(entry.getKey())))
                                            .count();
                                    // Logged so a failure shows how many of the remembered texts
                                    // kept a different font.
                                    ctx.log("%d of %d texts differ".formatted(live, before.size()));
                                    // Texts are counted as differing only if they are still
                                    // attached to a UI, so texts from the closed settings dialog
                                    // are ignored.
                                    return live == 0;
                                })
                                .check("tooltips are back to the default font", ctx ->
                                        rootFont(editor(ctx)) == null)
                )

                // A pick no pack provides must not strip a theme font from every text to gain nothing.
                .group("a font no pack provides leaves the theme's",
                        g -> g
                                .step("pick it", ctx -> apply(ctx, settings -> {
                                    // With the flag on and an id no pack provides, the checks
                                    // expect no USER sheet and no root font, so the theme's fonts
                                    // stay in place.
                                    settings.setCustomFont(true);
                                    settings.setFont(LDLib2.id("no_such_font"));
                                }))
                                .frames(2)
                                .check("there is no preference sheet", ctx -> userSheets(editor(ctx)).isEmpty())
                                .check("tooltips keep the default font", ctx -> rootFont(editor(ctx)) == null)
                )

                // Minimizing and reopening, popping out and docking each move the editor to another
                // UI, which has to get the appearance applied again.
                .group("the font follows the editor to another UI",
                        g -> g
                                .step("turn the custom font on", ctx -> apply(ctx, settings -> {
                                    // Turned on again with UNIFORM, since the previous group left
                                    // the preference on an unprovided font and no sheet applied.
                                    settings.setCustomFont(true);
                                    settings.setFont(UNIFORM);
                                }))
                                .step("remember the UI", ctx -> ctx.put(MODULAR_UI, editor(ctx).getModularUI()))
                                .step("minimize it", ctx -> window(ctx).minimizeWindow())
                                .settleMs(150)
                                .step("show it again", ctx -> {
                                    // open with the same id is expected to return the minimized
                                    // window. ctx.check records the result without stopping the
                                    // step, and the window is hosted either way.
                                    var editorWindow = EditorWindow.open(WINDOW_ID, TestEditor::new);
                                    ctx.check("the minimized window came back", editorWindow == window(ctx));
                                    editorWindow.hostAsScreen();
                                })
                                .awaitScreen(ModularUIScreen.class)
                                .awaitModularUI()
                                .frames(3)
                                .check("it is in a new UI", ctx -> editor(ctx).getModularUI() != ctx.get(MODULAR_UI))
                                .check("the font came along", ctx -> allIn(ctx, UNIFORM))
                                .check("with one preference sheet", ctx -> userSheets(editor(ctx)).size() == 1)

                                .step("pop it out", ctx -> {
                                    // popOutToOsWindow reports success as a boolean. Twenty frames
                                    // follow, giving the new OS window time to build its UI before
                                    // the font is checked there.
                                    ctx.check("popped out", window(ctx).popOutToOsWindow());
                                })
                                .frames(20)
                                .check("it is in its own window", ctx -> window(ctx).isInOsWindow())
                                .check("the font came along to the window", ctx -> allIn(ctx, UNIFORM))

                                .step("dock it", ctx -> ctx.check("docked", window(ctx).dockIntoGameWindow()))
                                .frames(20)
                                .check("and back", ctx -> allIn(ctx, UNIFORM))
                )

                .teardown("close any window the run left behind", ctx -> {
                    // Every OS window host is closed, so a window left popped out by a failed run
                    // does not outlive the scenario.
                    for (OsWindowHost host : OsWindowManager.hosts()) OsWindowManager.close(host);
                })
                .teardown("clear the toasts", ctx -> ctx.mc().getToastManager().clear())
                .teardown("close the editor", ctx -> {
                    // Read with a null default because the first step may have failed before the
                    // window was stored.
                    var editorWindow = ctx.get(WINDOW, (EditorWindow) null);
                    if (editorWindow != null) editorWindow.closeWindow();
                    // Clears the screen after the window is closed, so the game is left with no
                    // test screen open.
                    ctx.mc().setScreen(null);
                });
    }

    /**
     * Changes the editor's appearance settings and reapplies them.
     */
    private static void apply(TestContext ctx, Consumer<AppearanceSettings> change) {
        // The settings instance is fetched again on each call, which matters once the cancel has
        // replaced it. The changes reach the UI only through the applyCurrentSettings call that
        // follows.
        change.accept(appearance(ctx));
        editor(ctx).getEditorSettings().applyCurrentSettings();
    }

    /**
     * Whether every text in the editor, other than code editors and the inline probe, is in the
     * font. Logs the count and the first text that is not; fewer than eleven texts fail.
     */
    private static boolean allIn(TestContext ctx, Identifier font) {
        // Drops code editors and the inline probe, then collects the texts not in the font. For
        // example, 12 texts with 1 off logs "12 texts, 1 not in …, first: <name> <font>" and
        // returns false.
        var texts = texts(editor(ctx)).stream()
                .filter(text -> !(text instanceof CodeEditor) && !INLINE_PROBE.equals(text.getId()))
                .toList();
        var off = texts.stream().filter(text -> !font.equals(fontOf(text))).toList();
        ctx.log("%d texts, %d not in %s%s".formatted(
                texts.size(), off.size(), font,
                off.isEmpty() ? "" : ", first: " + off.getFirst().getElementName() + " " + fontOf(off.getFirst())));
        // The count threshold keeps an empty or barely built editor from passing, since an empty
        // off list alone would be true.
        return texts.size() > 10 && off.isEmpty();
    }

    /** Every element of the editor's UI that has a font to show. */
    private static List<UIElement> texts(Editor editor) {
        // With no UI the list is empty: allIn then fails, while checks built on isEmpty pass.
        var mui = editor.getModularUI();
        return mui == null ? List.of() : texts(mui.getAllElements());
    }

    /// The texts at or below the element in its UI.
    private static List<UIElement> textsUnder(UIElement root) {
        // A root that is not attached to a UI has no texts.
        var mui = root.getModularUI();
        if (mui == null) return List.of();
        // Every element of the UI is filtered by walking its parents, so the cost grows with
        // element count times depth.
        return texts(mui.getAllElements().stream().filter(e -> isSelfOrDescendant(e, root)).toList());
    }

    /**
     * Only elements for which fontOf gives a non-null font count as texts.
     */
    private static List<UIElement> texts(List<UIElement> candidates) {
        // Only elements with a font of their own to show count as texts.
        return candidates.stream().filter(e -> fontOf(e) != null).toList();
    }

    private static boolean isSelfOrDescendant(UIElement element, UIElement root) {
        // Walks up the parent chain starting at the element itself, so the root counts as its own
        // descendant.
        for (var e = element; e != null; e = e.getParent()) {
            if (e == root) return true;
        }
        return false;
    }

    /**
     * Whether the element and all its ancestors are displayed and visible.
     */
    private static boolean isShown(UIElement element) {
        // Any hidden or undisplayed ancestor hides the element, so it is rejected.
        for (var e = element; e != null; e = e.getParent()) {
            if (!e.isDisplayed() || !e.isVisible()) return false;
        }
        return true;
    }

    private static UIElement probe(TestContext ctx, String id) {
        // Throws if no element has the id, which fails the check that asked for it. With duplicate
        // ids, the first in getAllElements order is used.
        return editor(ctx).getModularUI().getAllElements().stream()
                .filter(e -> id.equals(e.getId()))
                .findFirst().orElseThrow();
    }

    private static List<UIElement> codeEditors(Editor editor) {
        // Filtered from the texts, so a code editor with a null font is not counted.
        return texts(editor).stream().filter(CodeEditor.class::isInstance).toList();
    }

    /**
     * The font a text draws in, read from its own style; null for elements that show no text.
     */
    private static @Nullable Identifier fontOf(UIElement element) {
        // The font comes from the element's own style object, which reflects whatever sheets or
        // code last set it. Other element types, containers included, give null and so are not
        // texts.
        return switch (element) {
            case TextElement text -> text.getTextStyle().font();
            case TextField field -> field.getTextFieldStyle().font();
            case TextArea area -> area.getTextAreaStyle().font();
            default -> null;
        };
    }

    /** The font the UI root resolves — what a tooltip takes. */
    private static @Nullable Identifier rootFont(Editor editor) {
        // Reads the computed FONT property of the root element; null means no rule sets it there,
        // which is what the off and unprovided-font checks expect.
        var mui = editor.getModularUI();
        return mui == null ? null : mui.ui.rootElement.getStyleBag().getComputed(PropertyRegistry.FONT);
    }

    private static List<Stylesheet> sheets(Editor editor) {
        var mui = editor.getModularUI();
        // Copied into a list so the checks work on a snapshot of the global sheets taken when
        // called.
        return mui == null ? List.of() : List.copyOf(mui.getStyleEngine().globalSheets);
    }

    private static List<Stylesheet> userSheets(Editor editor) {
        // Sheets of USER origin are taken to be the preference sheets; the checks expect none or
        // exactly one.
        return sheets(editor).stream().filter(sheet -> sheet.getOrigin() == StyleOrigin.USER).toList();
    }

    private static Stylesheet theme(Identifier id) {
        // The shared instance for the id, so contains in the checks can match it against the
        // sheets in the engine.
        return StylesheetManager.INSTANCE.getStylesheet(id);
    }

    private static UIElement tooltipTarget(TestContext ctx) {
        // The first element in getAllElements order that has tooltips, a non-zero width and a
        // fully shown ancestor chain. Throws if none exists, which fails the hover step.
        return editor(ctx).getModularUI().getAllElements().stream()
                .filter(e -> !e.getStyle().tooltips().isEmpty())
                .filter(e -> e.getSizeWidth() > 0)
                .filter(EditorCustomFontScenario::isShown)
                .findFirst()
                .orElseThrow();
    }

    private static Dialog settingsDialog(TestContext ctx) {
        // Assumes the settings panel is the only dialog open; any earlier dialog would be found
        // first.
        return editor(ctx).getModularUI().getAllElements().stream()
                .filter(Dialog.class::isInstance)
                .map(Dialog.class::cast)
                .findFirst().orElseThrow();
    }

    private static AppearanceSettings appearance(TestContext ctx) {
        // Throws if the editor carries no appearance settings.
        return AppearanceSettings.of(editor(ctx)).orElseThrow();
    }

    private static EditorWindow window(TestContext ctx) {
        // The element type is inferred from the return type, so a wrong type stored under this key
        // fails at the cast.
        return ctx.get(WINDOW);
    }

    private static Editor editor(TestContext ctx) {
        // Read on every call, because minimizing, popping out and docking can change the window's
        // current editor and its UI.
        return window(ctx).getCurrentEditor();
    }
}
