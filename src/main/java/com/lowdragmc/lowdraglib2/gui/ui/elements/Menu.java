package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * A context menu: the children of a tree node as a column of entries, each labelled by its key
 * translated, over the UI. A branch entry opens its own menu beside it while the pointer is on it; a
 * leaf entry runs its action on a left press and closes the menu with the menus it was opened from.
 * A menu takes no focus.
 */
public class Menu extends UIElement {
    @Nullable
    private Menu opened;

    public Menu(TreeNode<String, Runnable> node) {
        layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).flexDirection(FlexDirection.COLUMN).paddingAll(2));
        for (var child : node.getChildren()) {
            addChild(new Entry(child));
        }
    }

    @Override
    public String getElementName() {
        return "menu";
    }

    /** Shows it with its top left corner at the point, over everything else in the UI. */
    public void show(ModularUI modularUI, float x, float y) {
        layout(layout -> layout.left(x).top(y));
        modularUI.ui.rootElement.addChild(this);
    }

    /** Closes this menu, and the menus it was opened from. */
    public void close() {
        Menu root = this;
        for (var element = getParent(); element != null; element = element.getParent()) {
            if (element instanceof Menu menu) root = menu;
        }
        root.removeSelf();
    }

    /** Opens the hovered branch's menu, and closes an open one when the pointer is on another entry. */
    @Override
    protected void onUpdate() {
        for (var child : getChildren()) {
            if (!(child instanceof Entry entry) || !entry.isSelfOrChildHover()) continue;
            if (opened != null && opened.getParent() != entry) {
                opened.removeSelf();
                opened = null;
            }
            if (opened == null && !entry.node.isLeaf()) {
                opened = new Menu(entry.node);
                opened.layout(layout -> layout.leftPercent(100).top(0));
                entry.addChild(opened);
            }
        }
    }

    private class Entry extends UIElement {
        private final TreeNode<String, Runnable> node;

        Entry(TreeNode<String, Runnable> node) {
            this.node = node;
            addClass(node.isLeaf() ? "__menu_leaf-node__" : "__menu_branch-node__");
            layout(layout -> layout.paddingAll(2));
            addChild(new TextElement().setText(Component.translatable(node.getKey())));
        }

        @Override
        protected boolean onMouseDown(float x, float y, int button) {
            if (button != 0 || !node.isLeaf()) return false;
            close();
            if (node.getContent() != null) {
                node.getContent().run();
            }
            return true;
        }
    }
}
