package com.lowdragmc.lowdraglib2.gui.util;

import net.minecraft.network.chat.Component;

/**
 * Builds trees of {@link TreeNode}s.
 */
public final class TreeBuilder {
    private TreeBuilder() {}

    /** A menu's tree: entries keyed by their translation key, each leaf holding its action. */
    public static final class Menu {
        private final TreeNode<String, Runnable> root = new TreeNode<>("", null);

        private Menu() {}

        public static Menu start() {
            return new Menu();
        }

        /** Adds an entry that runs the action. */
        public Menu leaf(String key, Runnable action) {
            root.addChild(new TreeNode<>(key, action));
            return this;
        }

        /** The menu's root, its entries as children. */
        public TreeNode<String, Runnable> build() {
            return root;
        }

        /** The name an entry is shown under. */
        public static Component getName(String key) {
            return Component.translatable(key);
        }
    }
}
