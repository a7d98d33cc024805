package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import dev.vfyjxf.taffy.style.FlexDirection;
import lombok.Getter;
import lombok.Setter;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * A tree as rows, labelled by their keys: the root's children, and under each expanded node its
 * children, indented. The root has no row. A left press on a row selects its node; a press on a
 * node already selected, as the second press of a double press, tells its own listener instead.
 */
public class TreeList<K, V> extends UIElement {
    private final Function<K, Component> label;
    @Getter
    @Nullable
    private TreeNode<K, V> root;
    private final Set<TreeNode<K, V>> expanded = new HashSet<>();
    @Getter
    private Set<TreeNode<K, V>> selected = Set.of();
    @Setter
    @Nullable
    private Consumer<Set<TreeNode<K, V>>> onSelectedChanged;
    @Setter
    @Nullable
    private Consumer<TreeNode<K, V>> onSelectedPressed;
    private boolean dirty;

    public TreeList(Function<K, Component> label) {
        this.label = label;
        layout(layout -> layout.flexDirection(FlexDirection.COLUMN));
    }

    @Override
    public String getElementName() {
        return "tree-list";
    }

    /** Shows another tree, collapsed, with nothing selected; the listener hears of it. */
    public void setRoot(@Nullable TreeNode<K, V> root) {
        this.root = root;
        expanded.clear();
        setSelected(Set.of(), true);
        dirty = true;
    }

    /** Expands every node from the root down to the node, so that its row is shown. */
    public void expandNodeAlongPath(TreeNode<K, V> node) {
        var path = new ArrayList<TreeNode<K, V>>();
        if (root != null && pathTo(root, node, path)) {
            expanded.addAll(path.subList(0, path.size() - 1));
            dirty = true;
        }
    }

    private static <K, V> boolean pathTo(TreeNode<K, V> from, TreeNode<K, V> node, List<TreeNode<K, V>> path) {
        path.add(from);
        if (from == node) return true;
        for (var child : from.getChildren()) {
            if (pathTo(child, node, path)) return true;
        }
        path.removeLast();
        return false;
    }

    /** Selects the nodes; the listener hears of it only when {@code notify} is set. */
    public void setSelected(Set<TreeNode<K, V>> nodes, boolean notify) {
        selected = Set.copyOf(nodes);
        if (notify && onSelectedChanged != null) {
            onSelectedChanged.accept(selected);
        }
    }

    @Override
    protected void onUpdate() {
        if (!dirty) return;
        dirty = false;
        List.copyOf(getChildren()).forEach(UIElement::removeSelf);
        if (root != null) {
            addRows(root, 0);
        }
    }

    private void addRows(TreeNode<K, V> node, int depth) {
        for (var child : node.getChildren()) {
            var row = new UIElement() {
                @Override
                protected boolean onMouseDown(float x, float y, int button) {
                    if (button != 0) return false;
                    if (!selected.contains(child)) {
                        setSelected(Set.of(child), true);
                    } else if (onSelectedPressed != null) {
                        onSelectedPressed.accept(child);
                    }
                    return true;
                }
            };
            row.layout(layout -> layout.paddingAll(2).paddingLeft(2 + depth * 6));
            addChild(row.addChild(new TextElement().setText(label.apply(child.getKey()))));
            if (expanded.contains(child)) {
                addRows(child, depth + 1);
            }
        }
    }
}
