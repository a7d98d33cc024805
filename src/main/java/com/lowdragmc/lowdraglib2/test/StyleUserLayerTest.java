/*
 * GameTests checking how USER-origin stylesheets rank against ordinary stylesheet rules and inline
 * values in the style engine. Each test builds a small element tree, attaches it to a ModularUI,
 * adds sheets to its style engine, then recomputes styles and reads the computed font of chosen
 * elements. Because every read recalculates, class edits, added children and removed sheets are
 * all reflected in the next check. Each test stops at the first mismatch and calls succeed only
 * after every expectation holds.
 */
package com.lowdragmc.lowdraglib2.test;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleEngine;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import java.util.List;
import java.util.Objects;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;

@GameTestHolder("ldlib2")
public class StyleUserLayerTest {

    /**
     * The three identifiers are just distinct font values, so the winning origin can be read off
     * the computed font and shows up in failure messages.
     */
    private static final Identifier THEME = Identifier.withDefaultNamespace("alt");
    private static final Identifier USER = Identifier.withDefaultNamespace("uniform");
    private static final Identifier INLINE = Identifier.withDefaultNamespace("illageralt");

    /**
     * Wraps the root so the tree gets a style engine the tests can drive; no menu is attached.
     */
    private static ModularUI attach(UIElement root) {
        var mui = new ModularUI(UI.of(root), null);
        mui.setMenu(null);
        return mui;
    }

    /**
     * Keeps only the parsed rules and rebuilds the sheet at the requested origin, because parse
     * alone yields a STYLESHEET-origin sheet, as the last test asserts.
     */
    private static Stylesheet sheet(String lss, StyleOrigin origin) {
        return new Stylesheet(Stylesheet.parse(lss).rules, origin);
    }

    @Nullable
    private static Identifier font(ModularUI mui, UIElement element) {
        // Recalculating before every read makes changes since the previous check visible; the
        // result is null when no rule or inline value sets the font.
        mui.getStyleEngine().calculateStyle();
        return element.getStyleBag().getComputed(PropertyRegistry.FONT);
    }

    /**
     * Returns false after reporting the failure so the caller can return at once instead of going
     * on to call succeed.
     */
    private static boolean expect(GameTestHelper helper, ModularUI mui, UIElement element,
                                  @Nullable Identifier expected, String when) {
        var actual = font(mui, element);
        if (Objects.equals(actual, expected)) return true;
        helper.fail(when + ": expected " + expected + ", got " + actual);
        return false;
    }

    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void userSheetBeatsAnyThemeRuleButNotInline(GameTestHelper helper) {
        // the theme rule is far more specific than the user sheet's universal selector
        var themed = new UIElement().setId("themed").addClass("x");
        var inline = new UIElement();
        inline.lss(PropertyRegistry.FONT.name, INLINE, StyleOrigin.INLINE);
        var root = new UIElement().addChildren(themed, inline);
        var mui = attach(root);
        var engine = mui.getStyleEngine();

        // An id, a class and two :not pseudo-classes give this rule high specificity, so the
        // universal user rule can only win through its origin.
        engine.addStylesheet(Stylesheet.parse("#themed.x:not(a):not(b) { font: " + THEME + "; }"));
        var user = sheet("* { font: " + USER + "; }", StyleOrigin.USER);
        engine.addStylesheet(user);

        if (!expect(helper, mui, themed, USER, "a more specific theme rule")) return;
        if (!expect(helper, mui, inline, INLINE, "an inline value")) return;
        // The root matches no theme rule, so its font comes from the user sheet alone.
        if (!expect(helper, mui, root, USER, "an element no theme rule matches")) return;

        // and it goes away with the sheet
        engine.removeStylesheet(user);
        if (!expect(helper, mui, themed, THEME, "after the user sheet came off")) return;
        // With the user sheet gone nothing sets the root's font, so the computed value is null.
        if (!expect(helper, mui, root, null, "after the user sheet came off, unstyled")) return;
        helper.succeed();
    }

    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void userRulesFollowClassChanges(GameTestHelper helper) {
        var element = new UIElement().addClass("x");
        var mui = attach(new UIElement().addChild(element));
        var engine = mui.getStyleEngine();
        // This rule is more specific than .pref, so a user win below comes from origin rather than
        // specificity.
        engine.addStylesheet(Stylesheet.parse(".x:not(a):not(b) { font: " + THEME + "; }"));
        engine.addStylesheet(sheet(".pref { font: " + USER + "; }", StyleOrigin.USER));

        // Without the pref class only the theme rule matches.
        if (!expect(helper, mui, element, THEME, "before it matches the user rule")) return;
        element.addClass("pref");
        if (!expect(helper, mui, element, USER, "once it matches the user rule")) return;
        element.removeClass("pref");
        if (!expect(helper, mui, element, THEME, "once it no longer does")) return;
        helper.succeed();
    }

    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void localUserSheetStaysInItsSubtree(GameTestHelper helper) {
        var inside = new UIElement().addClass("x");
        var owner = new UIElement().addChild(inside);
        var outside = new UIElement().addClass("x");
        var mui = attach(new UIElement().addChildren(owner, outside));
        var engine = mui.getStyleEngine();
        engine.addStylesheet(Stylesheet.parse(".x:not(a):not(b) { font: " + THEME + "; }"));

        var user = sheet("* { font: " + USER + "; }", StyleOrigin.USER);
        // The sheet is registered on the owner element and with the engine, and both registrations
        // are undone together further down.
        owner.addLocalStylesheet(user);
        engine.addLocalStylesheet(owner, user);

        if (!expect(helper, mui, inside, USER, "inside the owner")) return;
        if (!expect(helper, mui, outside, THEME, "outside the owner")) return;
        // and it reaches what is attached underneath it later
        var added = new UIElement().addClass("x");
        owner.addChild(added);
        // The later child picks up the local sheet without any new registration, because it sits
        // under the owner.
        if (!expect(helper, mui, added, USER, "a child added later")) return;

        owner.removeLocalStylesheet(user);
        engine.removeLocalStylesheet(owner, user);
        if (!expect(helper, mui, inside, THEME, "after the local sheet came off")) return;
        if (!expect(helper, mui, added, THEME, "after the local sheet came off, the later child")) return;
        helper.succeed();
    }

    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void sheetsOnlyApplyAtStylesheetOrUser(GameTestHelper helper) {
        // every other origin must be rejected by the constructor
        for (var origin : List.of(StyleOrigin.DEFAULT, StyleOrigin.INLINE,
                StyleOrigin.ANIMATION, StyleOrigin.IMPORTANT)) {
            try {
                // An empty rule list is enough, since only the origin is being checked here.
                new Stylesheet(List.of(), origin);
                helper.fail("accepted " + origin);
                return;
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Parsing with no origin given produces STYLESHEET, which is why sheet() rebuilds with an
        // explicit origin.
        if (Stylesheet.parse("a { font: " + USER + "; }").getOrigin() != StyleOrigin.STYLESHEET) {
            helper.fail("a parsed sheet is not at the stylesheet layer");
            return;
        }
        helper.succeed();
    }
}
