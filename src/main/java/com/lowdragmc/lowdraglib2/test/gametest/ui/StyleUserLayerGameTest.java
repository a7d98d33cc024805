/*
 * Game tests for the style engine's user-origin layer, all reading the computed FONT of elements
 * in a small tree attached to a ModularUI. Each test adds stylesheets at the stylesheet origin
 * (the theme) and at the user origin, changes classes, children or sheets, and recomputes styles
 * after each change. The expected rules are these: user rules win over theme rules of any
 * specificity, inline values win over user rules, and user sheets can be removed again. A local
 * user sheet stays within its owner's subtree, and a Stylesheet accepts only the STYLESHEET or
 * USER origin. Every test stops at its first failed expectation.
 */
package com.lowdragmc.lowdraglib2.test.gametest.ui;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleEngine;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

import org.jetbrains.annotations.Nullable;

public final class StyleUserLayerGameTest {
    /**
     * Each constant serves both as the function key and as the test name in the two registration
     * methods.
     */
    private static final String USER_BEATS_THEME = "style_user_sheet_beats_any_theme_rule_but_not_inline";
    private static final String USER_FOLLOWS_CLASSES = "style_user_rules_follow_class_changes";
    private static final String LOCAL_USER_SHEET = "style_local_user_sheet_stays_in_its_subtree";
    private static final String SHEET_ORIGINS = "style_sheets_only_apply_at_stylesheet_or_user";

    private StyleUserLayerGameTest() {}

    static void registerFunctions() {
        UIGameTests.registerFunction(USER_BEATS_THEME, StyleUserLayerGameTest::userSheetBeatsAnyThemeRuleButNotInline);
        UIGameTests.registerFunction(USER_FOLLOWS_CLASSES, StyleUserLayerGameTest::userRulesFollowClassChanges);
        UIGameTests.registerFunction(LOCAL_USER_SHEET, StyleUserLayerGameTest::localUserSheetStaysInItsSubtree);
        UIGameTests.registerFunction(SHEET_ORIGINS, StyleUserLayerGameTest::sheetsOnlyApplyAtStylesheetOrUser);
    }

    static void register(RegisterGameTestsEvent event, Holder<TestEnvironmentDefinition<?>> environment) {
        TestData<Holder<TestEnvironmentDefinition<?>>> testData = UIGameTests.defaultTestData(environment, "empty");
        UIGameTests.registerFunctionTest(event, USER_BEATS_THEME, UIGameTests.functionKey(USER_BEATS_THEME), testData);
        UIGameTests.registerFunctionTest(event, USER_FOLLOWS_CLASSES, UIGameTests.functionKey(USER_FOLLOWS_CLASSES), testData);
        UIGameTests.registerFunctionTest(event, LOCAL_USER_SHEET, UIGameTests.functionKey(LOCAL_USER_SHEET), testData);
        UIGameTests.registerFunctionTest(event, SHEET_ORIGINS, UIGameTests.functionKey(SHEET_ORIGINS), testData);
    }

    /**
     * Three distinct font values, one per layer, so the computed font shows which layer won.
     */
    private static final Identifier THEME = Identifier.withDefaultNamespace("alt");
    private static final Identifier USER = Identifier.withDefaultNamespace("uniform");
    private static final Identifier INLINE = Identifier.withDefaultNamespace("illageralt");

    /**
     * Gives the tree a ModularUI, whose style engine every test uses to add sheets and compute
     * styles.
     */
    private static ModularUI attach(UIElement root) {
        var mui = new ModularUI(UI.of(root), null);
        mui.setMenu(null);
        return mui;
    }

    /**
     * Parsing alone yields a sheet at the STYLESHEET origin (checked at the end of the file), so
     * the parsed rules are rewrapped at the requested origin.
     */
    private static Stylesheet sheet(String lss, StyleOrigin origin) {
        return new Stylesheet(Stylesheet.parse(lss).rules, origin);
    }

    @Nullable
    private static Identifier font(ModularUI mui, UIElement element) {
        // Recomputes first, so the value reflects every sheet, class or child change made since
        // the last read.
        mui.getStyleEngine().calculateStyle();
        // No matching rule means null.
        return element.getStyleBag().getComputed(PropertyRegistry.FONT);
    }

    /**
     * Objects.equals lets a null expectation match an element that no rule styles; a false return
     * tells the caller to stop, because the failure is already reported.
     */
    private static boolean expect(GameTestHelper helper, ModularUI mui, UIElement element, @Nullable Identifier expected, String when) {
        Identifier actual = font(mui, element);
        if (Objects.equals(actual, expected)) return true;
        helper.fail(when + ": expected " + expected + ", got " + actual);
        return false;
    }

    // A user sheet outranks even a more specific theme rule, but not an inline value.
    public static void userSheetBeatsAnyThemeRuleButNotInline(GameTestHelper helper) {
        // The theme rule's selector has an id, a class and two :not() parts, far more specific
        // than the user's "*", so only origin can explain a user win.
        var themed = new UIElement().setId("themed").addClass("x");
        var inline = new UIElement();
        // The inline value is set directly on the element at the INLINE origin, above the user
        // layer.
        inline.lss(PropertyRegistry.FONT.name, INLINE, StyleOrigin.INLINE);
        var root = new UIElement().addChildren(themed, inline);
        var mui = attach(root);
        var engine = mui.getStyleEngine();

        engine.addStylesheet(Stylesheet.parse("#themed.x:not(a):not(b) { font: " + THEME + "; }"));
        var user = sheet("* { font: " + USER + "; }", StyleOrigin.USER);
        engine.addStylesheet(user);

        if (!expect(helper, mui, themed, USER, "a more specific theme rule")) return;
        if (!expect(helper, mui, inline, INLINE, "an inline value")) return;
        // The root has neither the id nor the class, so only the user's "*" rule reaches it.
        if (!expect(helper, mui, root, USER, "an element no theme rule matches")) return;

        // It is a toggleable layer, not something that sticks on the element.
        engine.removeStylesheet(user);
        if (!expect(helper, mui, themed, THEME, "after the user sheet came off")) return;
        // With no sheet matching the root any more, its font falls back to null.
        if (!expect(helper, mui, root, null, "after the user sheet came off, unstyled")) return;
        helper.succeed();
    }

    // User rules are matched against the element's current classes.
    public static void userRulesFollowClassChanges(GameTestHelper helper) {
        var element = new UIElement().addClass("x");
        var mui = attach(new UIElement().addChild(element));
        var engine = mui.getStyleEngine();

        // The :not(a):not(b) parts raise the theme rule above the plain .pref selector, so a USER
        // result can come only from the origin.
        engine.addStylesheet(Stylesheet.parse(".x:not(a):not(b) { font: " + THEME + "; }"));
        engine.addStylesheet(sheet(".pref { font: " + USER + "; }", StyleOrigin.USER));

        if (!expect(helper, mui, element, THEME, "before it matches the user rule")) return;

        // The sheet is not re-added; the next recompute must match the new class by itself.
        element.addClass("pref");
        if (!expect(helper, mui, element, USER, "once it matches the user rule")) return;

        element.removeClass("pref");
        if (!expect(helper, mui, element, THEME, "once it no longer does")) return;
        helper.succeed();
    }

    // A local user sheet applies only within its owner's subtree, including children added later.
    public static void localUserSheetStaysInItsSubtree(GameTestHelper helper) {
        var inside = new UIElement().addClass("x");
        var owner = new UIElement().addChild(inside);
        var outside = new UIElement().addClass("x");
        var mui = attach(new UIElement().addChildren(owner, outside));
        var engine = mui.getStyleEngine();

        engine.addStylesheet(Stylesheet.parse(".x:not(a):not(b) { font: " + THEME + "; }"));
        var user = sheet("* { font: " + USER + "; }", StyleOrigin.USER);
        // The sheet is registered both on the owner element and with the engine for that owner;
        // removal below mirrors both calls.
        owner.addLocalStylesheet(user);
        engine.addLocalStylesheet(owner, user);

        if (!expect(helper, mui, inside, USER, "inside the owner")) return;
        // The sibling has the same class but sits outside the owner, so only the theme rule
        // reaches it.
        if (!expect(helper, mui, outside, THEME, "outside the owner")) return;

        var added = new UIElement().addClass("x");
        // Added after the local sheet was attached, it must still pick up the owner's user rule on
        // the next recompute.
        owner.addChild(added);
        if (!expect(helper, mui, added, USER, "a child added later")) return;

        owner.removeLocalStylesheet(user);
        engine.removeLocalStylesheet(owner, user);
        if (!expect(helper, mui, inside, THEME, "after the local sheet came off")) return;
        if (!expect(helper, mui, added, THEME, "after the local sheet came off, the later child")) return;
        helper.succeed();
    }

    // A sheet may only be created at the stylesheet or user origin.
    public static void sheetsOnlyApplyAtStylesheetOrUser(GameTestHelper helper) {
        // Each of the four origins must be refused with IllegalArgumentException; the first one
        // accepted fails the test and skips the rest.
        for (var origin : List.of(StyleOrigin.DEFAULT, StyleOrigin.INLINE, StyleOrigin.ANIMATION, StyleOrigin.IMPORTANT)) {
            try {
                // An empty rule list leaves the origin as the only input under test.
                new Stylesheet(List.of(), origin);
                helper.fail("accepted " + origin);
                return;
            } catch (IllegalArgumentException expected) {
                // Expected: a sheet is rejected at this origin.
            }
        }
        // A parsed sheet lands on the stylesheet layer.
        if (Stylesheet.parse("a { font: " + USER + "; }").getOrigin() != StyleOrigin.STYLESHEET) {
            helper.fail("a parsed sheet is not at the stylesheet layer");
            return;
        }
        helper.succeed();
    }
}
