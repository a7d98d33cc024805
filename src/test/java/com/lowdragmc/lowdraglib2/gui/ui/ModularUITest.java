package com.lowdragmc.lowdraglib2.gui.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import dev.vfyjxf.taffy.style.FlexDirection;
import org.junit.jupiter.api.Test;

class ModularUITest {
    @Test
    void aScreensPressesGoToTheInnermostElementUnderThePointerAndKeysToTheFocusedOne() {
        var field = new TextField();
        field.layout(layout -> layout.width(50));
        var box = new UIElement().addChild(field);
        box.layout(layout -> layout.paddingAll(5));
        var root = new UIElement().addChildren(box, new UIElement());
        root.layout(layout -> layout.widthPercent(100).heightPercent(100).paddingAll(10).flexDirection(FlexDirection.COLUMN));
        var mui = new ModularUI(UI.of(root), null);
        var screen = new ModularUIScreen(mui);
        screen.init(200, 100);

        assertSame(field, mui.hitTest(field.getContentX() + 1, field.getContentY() + 1));
        assertSame(box, mui.hitTest(box.getPositionX() + 1, box.getPositionY() + 1));
        assertNull(mui.hitTest(250, 50));

        assertFalse(screen.mouseClicked(box.getPositionX() + 1, box.getPositionY() + 1, 0));
        assertNull(mui.getFocusedElement());
        assertTrue(screen.mouseClicked(field.getContentX() + 1, field.getContentY() + 1, 0));
        assertTrue(field.isFocused());

        assertTrue(screen.keyPressed(263, 0, 0));
        assertFalse(screen.keyPressed(65, 0, 0));
        mui.clearFocus();
        assertFalse(screen.keyPressed(263, 0, 0));
    }
}
