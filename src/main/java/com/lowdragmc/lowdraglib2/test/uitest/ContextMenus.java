package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.ElementRef;
import com.lowdragmc.lowdraglib2.uitest.TestContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Entries of the open context menus, found by their label: the translation key's text in the
 * client's language.
 */
final class ContextMenus {
    private ContextMenus() {}

    static UIElement branch(TestContext ctx, String translationKey) {
        return one(ctx, "__menu_branch-node__", translationKey);
    }

    static UIElement leaf(TestContext ctx, String translationKey) {
        return one(ctx, "__menu_leaf-node__", translationKey);
    }

    static int leafCount(TestContext ctx, String translationKey) {
        return find(ctx, "__menu_leaf-node__", translationKey).size();
    }

    /** Moves the pointer to the leaf and presses and releases the left button there. */
    static void clickLeaf(TestContext ctx, String translationKey) {
        var bounds = ElementBounds.of(leaf(ctx, translationKey));
        ctx.input().moveTo(bounds.centerX(), bounds.centerY());
        ctx.input().mouseDown(bounds.centerX(), bounds.centerY(), 0);
        ctx.input().mouseUp(bounds.centerX(), bounds.centerY(), 0);
    }

    private static UIElement one(TestContext ctx, String kind, String translationKey) {
        var found = find(ctx, kind, translationKey);
        ctx.require("one menu entry '" + translationKey + "' (found " + found.size() + ")", found.size() == 1);
        return found.getFirst();
    }

    /** The entries of that kind, in every open menu, whose label is the key's text. */
    private static List<UIElement> find(TestContext ctx, String kind, String translationKey) {
        var label = Component.translatable(translationKey).getString();
        var found = new ArrayList<UIElement>();
        for (ElementRef menu : ctx.query().type(Menu.class).list()) {
            for (var entry : menu.element().getChildren()) {
                if (entry.hasClass(kind) && entry.getChildren().getFirst() instanceof TextElement text
                        && text.getText().getString().equals(label)) {
                    found.add(entry);
                }
            }
        }
        return found;
    }
}
