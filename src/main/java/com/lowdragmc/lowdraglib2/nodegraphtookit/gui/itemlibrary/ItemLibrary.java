package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TreeList;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.CustomNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;

import java.lang.invoke.MethodType;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import net.minecraft.network.chat.Component;

/**
 * A popup over the UI to pick a node from: the kinds of node the view's graph accepts, in a tree
 * grouped by their group, or, for the ports a wire was dropped from, the kinds that fit them, in a
 * flat list ranked by fit.
 */
public class ItemLibrary extends UIElement {
    private final GraphView view;
    public final ScrollerView resultContainer = new ScrollerView();
    public final TreeList<ItemLibraryItem, Void> nodeTree = new TreeList<>(ItemLibraryItem::getName);
    public final TreeList<ItemLibraryItem, Void> recommendationTree = new TreeList<>(ItemLibraryItem::getName);
    private float popupWidth = 200;
    private float popupHeight = 150;

    public ItemLibrary(GraphView view) {
        this.view = view;
        layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).flexDirection(FlexDirection.COLUMN));
        resultContainer.layout(layout -> layout.widthPercent(100).heightPercent(100));
        addChild(resultContainer);
    }

    @Override
    public String getElementName() {
        return "item-library";
    }

    public void setPopupSize(float width, float height) {
        popupWidth = width;
        popupHeight = height;
    }

    /**
     * Shows every kind of node the graph accepts, by group, at the point, kept on the screen. The list
     * offers no pick yet, so {@code onPick} is not called.
     */
    public void show(float x, float y, Consumer<ItemLibraryItem> onPick) {
        var root = new TreeNode<ItemLibraryItem, Void>(new ItemLibraryItem(Component.literal(""), ""), null);
        var groups = new LinkedHashMap<String, TreeNode<ItemLibraryItem, Void>>();
        for (var item : items()) {
            groups.computeIfAbsent(item.getGroup(), group -> {
                var node = new TreeNode<ItemLibraryItem, Void>(new ItemLibraryItem(Component.literal(group), group), null);
                root.addChild(node);
                return node;
            }).addChild(new TreeNode<>(item, null));
        }
        nodeTree.setRoot(root);
        open(nodeTree, x, y);
    }

    /**
     * Shows the kinds of node with a port that fits one of the ports, ranked: those with a port of the
     * exact type first, then, within each, those of the dragged node's own group; opened at the top.
     */
    public void showWithNodesFitPort(float x, float y, List<PortModel> ports, Consumer<ItemLibraryItem> onPick) {
        var root = new TreeNode<ItemLibraryItem, Void>(new ItemLibraryItem(Component.literal(""), ""), null);
        items().stream()
                .filter(item -> ports.stream().anyMatch(port -> rank(item, port) >= 0))
                .sorted(Comparator.comparingInt(item -> ports.stream().mapToInt(port -> rank(item, port)).filter(rank -> rank >= 0).min().orElse(0)))
                .forEach(item -> root.addChild(new TreeNode<>(item, null)));
        recommendationTree.setRoot(root);
        resultContainer.verticalScroller.setNormalizedValue(0);
        open(recommendationTree, x, y);
    }

    public void hide() {
        removeSelf();
    }

    private void open(TreeList<ItemLibraryItem, Void> tree, float x, float y) {
        List.copyOf(resultContainer.viewContainer.getChildren()).forEach(UIElement::removeSelf);
        resultContainer.viewContainer.addChild(tree);
        var modularUI = view.getModularUI();
        if (modularUI == null) return;
        float left = Math.clamp(x, 0, Math.max(modularUI.getScreenWidth() - popupWidth, 0));
        float top = Math.clamp(y, 0, Math.max(modularUI.getScreenHeight() - popupHeight, 0));
        layout(layout -> layout.left(left).top(top).width(popupWidth).height(popupHeight));
        modularUI.ui.rootElement.addChild(this);
    }

    private List<NodeModelLibraryItem> items() {
        var graph = view.getGraph();
        return graph == null ? List.of() : graph.getNodeKinds().stream().map(Supplier::get).map(NodeModelLibraryItem::new).toList();
    }

    /**
     * How well the kind fits a wire from the port, 0 best: a port on the other side of the exact type
     * (0) or one taking its values (2), plus 1 when the kind is of another group than the port's node;
     * -1 when no port fits.
     */
    private static int rank(NodeModelLibraryItem item, PortModel port) {
        boolean input = port.getDirection() == PortModel.Direction.INPUT;
        var types = (input ? item.getNode().getOutputs() : item.getNode().getInputs()).values();
        int fit = -1;
        for (var type : types) {
            if (type == port.getType()) {
                fit = 0;
            } else if (fit < 0 && (input ? wrap(port.getType()).isAssignableFrom(wrap(type)) : wrap(type).isAssignableFrom(wrap(port.getType())))) {
                fit = 2;
            }
        }
        boolean sameGroup = port.getNodeModel() instanceof CustomNodeModel node && node.getNode().getGroup().equals(item.getGroup());
        return fit < 0 ? -1 : fit + (sameGroup ? 0 : 1);
    }

    private static Class<?> wrap(Class<?> type) {
        return MethodType.methodType(type).wrap().returnType();
    }
}
