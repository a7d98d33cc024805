package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TreeList;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.styletemplate.Sprites;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.CustomNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;

import java.lang.invoke.MethodType;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import lombok.Getter;
import net.minecraft.network.chat.Component;

/**
 * A popup over the UI to pick a node from: the kinds of node the view's graph accepts, in a tree
 * grouped by their group, or, for the ports a wire was dropped from, the kinds that fit them, in a
 * flat list ranked by fit. A press on a row selects it, and a press on the node selected picks it.
 * Beside it, the description of the node selected in the tree, drawn at a zoom that its zoom bar
 * steps, and widened by dragging its outer edge.
 */
public class ItemLibrary extends UIElement {
    private final GraphView view;
    public final ScrollerView resultContainer = new ScrollerView();
    public final TreeList<ItemLibraryItem, Void> nodeTree = new TreeList<>(ItemLibraryItem::getName);
    public final TreeList<ItemLibraryItem, Void> recommendationTree = new TreeList<>(ItemLibraryItem::getName);
    /** Beside the popup, on the side with room: the description of the selected node, and its zoom bar on its outer edge. */
    public final UIElement descriptionPanel = new UIElement() {
        @Override
        protected boolean onMouseDown(float x, float y, int button) {
            var box = getDrawnBox();
            if (button != 0 || Math.abs(x - (descriptionOnRight ? box.z : box.x)) > EDGE) return false;
            resizeFrom = x;
            resizeWidth = descriptionWidth;
            return true;
        }

        @Override
        protected boolean onMouseDrag(float x, float y, int button) {
            descriptionWidth = Math.max(resizeWidth + (descriptionOnRight ? x - resizeFrom : resizeFrom - x), MIN_DESCRIPTION_WIDTH);
            return true;
        }
    };
    public final ScrollerView descriptionView = new ScrollerView();
    public final UIElement descriptionZoomBar = new UIElement();
    public final Button descriptionZoomIn = new Button(() -> setDescriptionZoom(getDescriptionZoom() + ZOOM_STEP));
    public final Button descriptionZoomOut = new Button(() -> setDescriptionZoom(getDescriptionZoom() - ZOOM_STEP));
    private static final float ZOOM_STEP = 0.25f;
    private static final float MAX_ZOOM = 2;
    private static final float BAR_WIDTH = 12;
    /** How near its outer edge a press starts widening the description. */
    private static final float EDGE = 3;
    private static final float MIN_DESCRIPTION_WIDTH = 60;
    /** The description's frame, as tall as its content is drawn; the content, scaled by the zoom from its top left. */
    private final UIElement descriptionFrame = new UIElement();
    private final UIElement descriptionContent = new UIElement();
    /** How much larger than built the description is drawn, kept across selections and shows. */
    @Getter
    private float descriptionZoom = 1;
    private float descriptionWidth = 90;
    private boolean descriptionOnRight = true;
    private float resizeFrom;
    private float resizeWidth;
    private float popupWidth = 150;
    private float popupHeight = 150;
    /** Given the node picked from the list shown last. */
    private Consumer<ItemLibraryItem> onPick = item -> {};

    public ItemLibrary(GraphView view) {
        this.view = view;
        layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).flexDirection(FlexDirection.COLUMN));
        resultContainer.layout(layout -> layout.widthPercent(100).heightPercent(100));
        descriptionPanel.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).top(0).heightPercent(100).paddingAll(2));
        descriptionView.layout(layout -> layout.widthPercent(100).heightPercent(100));
        descriptionContent.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).left(0).top(0).flexDirection(FlexDirection.COLUMN).gapAll(2));
        descriptionContent.transform(transform -> transform.pivot(0, 0));
        descriptionFrame.addChild(descriptionContent);
        descriptionView.viewContainer.addChild(descriptionFrame);
        descriptionZoomBar.addClass("item-library_description-zoom-bar");
        descriptionZoomBar.lss("background", Sprites.BORDER_RT1, StyleOrigin.DEFAULT);
        descriptionZoomBar.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).top(0).width(BAR_WIDTH)
                .flexDirection(FlexDirection.COLUMN).paddingAll(1).gapAll(1));
        descriptionZoomIn.layout(layout -> layout.width(BAR_WIDTH - 2).height(BAR_WIDTH - 2));
        descriptionZoomOut.layout(layout -> layout.width(BAR_WIDTH - 2).height(BAR_WIDTH - 2));
        descriptionZoomBar.addChildren(descriptionZoomIn, descriptionZoomOut);
        descriptionPanel.addChildren(descriptionView, descriptionZoomBar);
        descriptionPanel.setDisplay(false);
        addChildren(resultContainer, descriptionPanel);
        nodeTree.setOnSelectedChanged(this::showDescription);
        nodeTree.setOnSelectedPressed(this::pick);
        recommendationTree.setOnSelectedPressed(this::pick);
        setDescriptionZoom(1);
    }

    /** Sets the zoom, a step of 0.25 from 1 to 2, and which of the zoom buttons can be pressed. */
    public void setDescriptionZoom(float zoom) {
        descriptionZoom = Math.clamp(zoom, 1, MAX_ZOOM);
        descriptionZoomIn.setActive(descriptionZoom < MAX_ZOOM);
        descriptionZoomOut.setActive(descriptionZoom > 1);
    }

    /** Shows the description of the one selected node, if it has one, its paragraph wrapped at the panel's width. */
    private void showDescription(Set<TreeNode<ItemLibraryItem, Void>> selected) {
        List.copyOf(descriptionContent.getChildren()).forEach(UIElement::removeSelf);
        var item = selected.size() == 1 ? selected.iterator().next().getKey() : null;
        var description = item instanceof NodeModelLibraryItem node ? node.getNode().getDescription() : null;
        descriptionPanel.setDisplay(description != null);
        if (description != null) {
            var paragraph = new TextElement().setText(description);
            paragraph.getTextStyle().textWrap(TextWrap.WRAP);
            descriptionContent.addChildren(new TextElement().setText(item.getName()), paragraph);
        }
    }

    /**
     * Puts the description on the side of the popup with room for it, its width kept within that room,
     * and lays its content out at the view's width over the zoom, drawn scaled by the zoom.
     */
    @Override
    protected void onUpdate() {
        var modularUI = getModularUI();
        if (modularUI == null) return;
        float right = modularUI.getScreenWidth() - getPositionX() - getSizeWidth() - BAR_WIDTH;
        float left = getPositionX() - BAR_WIDTH;
        descriptionOnRight = right >= descriptionWidth || right >= left;
        descriptionWidth = Math.min(descriptionWidth, Math.max(descriptionOnRight ? right : left, MIN_DESCRIPTION_WIDTH));
        float width = descriptionWidth;
        if (descriptionOnRight) {
            descriptionPanel.layout(layout -> layout.leftPercent(100).width(width));
            descriptionZoomBar.layout(layout -> layout.leftPercent(100));
        } else {
            descriptionPanel.layout(layout -> layout.left(-width).width(width));
            descriptionZoomBar.layout(layout -> layout.left(-BAR_WIDTH));
        }
        float zoom = descriptionZoom;
        descriptionContent.layout(layout -> layout.width(descriptionView.viewPort.getContentWidth() / zoom));
        descriptionContent.transform(transform -> transform.scale(zoom));
        descriptionFrame.layout(layout -> layout.height(descriptionContent.getSizeHeight() * zoom));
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
     * Shows every kind of node the graph accepts, by group, at the point, kept on the screen; a pick
     * goes to {@code onPick}.
     */
    public void show(float x, float y, Consumer<ItemLibraryItem> onPick) {
        this.onPick = onPick;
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
     * A pick goes to {@code onPick}.
     */
    public void showWithNodesFitPort(float x, float y, List<PortModel> ports, Consumer<ItemLibraryItem> onPick) {
        this.onPick = onPick;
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

    /** Hides the library and gives the node to {@code onPick}; a group is no pick. */
    private void pick(TreeNode<ItemLibraryItem, Void> node) {
        if (!(node.getKey() instanceof NodeModelLibraryItem item)) return;
        hide();
        onPick.accept(item);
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
