/*
 * Checks how the style engine resolves the font property. The font helper recomputes all styles
 * before each read, so every assertion sees the sheets and classes added up to that point. The
 * tests cover specificity before source order within one origin, the reach of a local sheet, and
 * the inputs the stylesheet parser rejects.
 */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class StyleEngineTest {
    /**
     * calculateStyle runs before the read so that sheets added and classes changed since the last
     * read are reflected in the computed value.
     */
    private static Identifier font(ModularUI mui, UIElement element) {
        mui.getStyleEngine().calculateStyle();
        return element.getStyleBag().getComputed(PropertyRegistry.FONT);
    }

    @Test
    void withinOneOriginSpecificityDecidesThenOrder() {
        var element = new UIElement().setId("e").addClass("x");
        var mui = new ModularUI(UI.of(new UIElement().addChild(element)), null);
        var engine = mui.getStyleEngine();
        engine.addStylesheet(Stylesheet.parse("#e { font: a:id; } .x { font: a:class; } element.x { font: a:typed; }"));
        assertEquals(Identifier.parse("a:id"), font(mui, element));

        engine.addStylesheet(Stylesheet.parse("#e { font: a:later; }"));
        assertEquals(Identifier.parse("a:later"), font(mui, element));

        // With class y added, #e:not(.y) no longer matches; if it did, its extra class weight
        // would beat #e. The other rule targets a different type. So a:later stays.
        element.addClass("y");
        engine.addStylesheet(Stylesheet.parse("#e:not(.y) { font: a:not; } other { font: a:other; }"));
        assertEquals(Identifier.parse("a:later"), font(mui, element));
    }

    @Test
    void aLocalSheetReachesEveryLevelBelowItsOwnerOnly() {
        var deep = new UIElement();
        var owner = new UIElement().addChild(new UIElement().addChild(deep));
        var root = new UIElement().addChild(owner);
        var mui = new ModularUI(UI.of(root), null);
        mui.getStyleEngine().addLocalStylesheet(owner, Stylesheet.parse("* { font: a:local; }"));
        assertEquals(Identifier.parse("a:local"), font(mui, deep));
        assertEquals(Identifier.parse("a:local"), font(mui, owner));
        assertNull(font(mui, root));
    }

    @Test
    void theParserRejectsWhatItCannotRead() {
        assertThrows(IllegalArgumentException.class, () -> Stylesheet.parse("a { colour: red; }"));
        assertThrows(IllegalArgumentException.class, () -> Stylesheet.parse("a b { font: a:b; }"));
        assertThrows(IllegalArgumentException.class, () -> Stylesheet.parse("a { font: a:b; "));
        assertThrows(IllegalArgumentException.class, () -> Stylesheet.parse("a { font }"));
    }
}
