/*
 * TreeNode is a tree node with a fixed key and content. Children are added in order with addChild
 * and read back in that same order.
 */
package com.lowdragmc.lowdraglib2.gui.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a tree: a key, what it holds, and its children in order.
 */
public class TreeNode<K, V> {
    @Getter
    private final K key;
    @Getter
    @Nullable
    private final V content;
    private final List<TreeNode<K, V>> children = new ArrayList<>();

    public TreeNode(K key, @Nullable V content) {
        this.key = key;
        this.content = content;
    }

    public TreeNode<K, V> addChild(TreeNode<K, V> child) {
        children.add(child);
        return this;
    }

    /**
     * The returned list is a read-only view, so children can be added only through addChild.
     */
    public List<TreeNode<K, V>> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * A node counts as a leaf when it has no children, whether or not it holds content.
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }
}
