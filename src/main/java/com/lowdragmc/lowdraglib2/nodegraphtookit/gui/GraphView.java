package com.lowdragmc.lowdraglib2.nodegraphtookit.gui;

import com.lowdragmc.lowdraglib2.editor.ClipboardManager;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.util.TreeNode;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.itemlibrary.ItemLibrary;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.layout.GraphLayoutAlgorithm;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.ContextualMenuHelpers;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.CopiedElements;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable.VariableDeclarationModelBase;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import dev.vfyjxf.taffy.style.TaffyPosition;
import lombok.Getter;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;

/**
 * Shows a graph: its nodes on a canvas, the panel of its variables over it, a selection, and a context
 * menu on a right press, and the item library to pick nodes from. Node elements follow the model's changes each frame. It takes the focus on a
 * press, so that its shortcuts reach it: Ctrl+A selects every node, Ctrl+C copies the selection and Ctrl+V
 * pastes.
 */
public class GraphView extends UIElement {
    public final com.lowdragmc.lowdraglib2.gui.ui.elements.GraphView graphView = new com.lowdragmc.lowdraglib2.gui.ui.elements.GraphView();
    public final ItemLibrary itemLibrary = new ItemLibrary(this);
    private final GraphPanel variablePanel = new GraphPanel(Component.translatable("graph.variables"));
    private final Map<NodeModel, NodeElement> nodeElements = new HashMap<>();
    @Getter
    @Nullable
    private Graph graph;
    @Getter
    private final Set<NodeModel> selected = new LinkedHashSet<>();
    /** Where a paste puts the copied nodes: the graph point of the last context menu. */
    private final Vector2f pastePosition = new Vector2f();

    public GraphView() {
        graphView.layout(layout -> layout.widthPercent(100).heightPercent(100));
        variablePanel.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).left(4).top(4));
        addChildren(graphView, variablePanel);
    }

    public void loadGraph(Graph graph) {
        this.graph = graph;
        selected.clear();
        nodeElements.values().forEach(UIElement::removeSelf);
        nodeElements.clear();
        graph.graphModel.getNodeModels().stream().filter(Objects::nonNull).forEach(this::addNodeElement);
        refreshVariables();
        graph.graphModel.getCurrentGraphChangeDescription().clear();
    }

    private void addNodeElement(NodeModel node) {
        var element = new NodeElement(node);
        nodeElements.put(node, element);
        graphView.getContentContainer().addChild(element);
    }

    private void refreshVariables() {
        var content = variablePanel.getContent();
        List.copyOf(content.getChildren()).forEach(UIElement::removeSelf);
        for (var variable : Objects.requireNonNull(graph).graphModel.getGraphVariableModels()) {
            content.addChild(new TextElement().setText(Component.literal(variable.getName())));
        }
    }

    /** Brings the elements of the nodes and variables changed since the last frame up to date. */
    @Override
    protected void onUpdate() {
        if (graph == null) return;
        var changes = graph.graphModel.getCurrentGraphChangeDescription();
        boolean variables = false;
        for (var model : changes.getChangedModels().values()) {
            if (model instanceof NodeModel node) {
                var element = nodeElements.get(node);
                if (element != null) {
                    element.refresh();
                } else {
                    addNodeElement(node);
                }
            }
            variables |= model instanceof VariableDeclarationModelBase;
        }
        if (variables) {
            refreshVariables();
        }
        changes.clear();
    }

    /** Zooms and pans the canvas to show every node, with the padding around them. */
    public void fitGraphChildren(float padding) {
        if (nodeElements.isEmpty()) return;
        float x1 = Float.POSITIVE_INFINITY, y1 = Float.POSITIVE_INFINITY;
        float x2 = Float.NEGATIVE_INFINITY, y2 = Float.NEGATIVE_INFINITY;
        for (var element : nodeElements.values()) {
            float x = element.getPositionX() - graphView.getPositionX();
            float y = element.getPositionY() - graphView.getPositionY();
            x1 = Math.min(x1, x);
            y1 = Math.min(y1, y);
            x2 = Math.max(x2, x + element.getSizeWidth());
            y2 = Math.max(y2, y + element.getSizeHeight());
        }
        graphView.fit(x1, y1, x2, y2, padding);
    }

    public void addSelected(NodeModel node) {
        selected.add(node);
    }

    public void clearAllSelected() {
        selected.clear();
    }

    /** Puts the selected nodes on the clipboard that every view shares. */
    public void copySelectedElements() {
        if (graph == null || selected.isEmpty()) return;
        var level = Minecraft.getInstance().level;
        ClipboardManager.INSTANCE.set(graph.graphModel.copyElements(List.copyOf(selected),
                level == null ? RegistryAccess.EMPTY : level.registryAccess()));
    }

    /** Pastes what the clipboard holds, when this graph can take it; the pasted nodes become the selection. */
    public void pasteElements() {
        var copied = ClipboardManager.INSTANCE.get(CopiedElements.class);
        if (graph == null || copied == null || !graph.graphModel.canPaste(copied)) return;
        selected.clear();
        selected.addAll(graph.graphModel.pasteElements(copied, new Vector2f(pastePosition)));
    }

    @Override
    protected boolean onMouseDown(float x, float y, int button) {
        focus();
        if (button == 1) {
            pastePosition.set(graphView.toGraphPoint(x, y));
            openContextMenu(x, y);
        }
        return true;
    }

    /** Paste, when the clipboard holds something this graph takes, and the auto layouts. */
    private void openContextMenu(float x, float y) {
        var modularUI = getModularUI();
        if (graph == null || modularUI == null) return;
        var root = new TreeNode<String, Runnable>("", null);
        var copied = ClipboardManager.INSTANCE.get(CopiedElements.class);
        if (copied != null && graph.graphModel.canPaste(copied)) {
            root.addChild(new TreeNode<>(ContextualMenuHelpers.PASTE_ITEM.getName(), this::pasteElements));
        }
        var layouts = new TreeNode<String, Runnable>(ContextualMenuHelpers.AUTO_LAYOUT_ITEM.getName(), null);
        var model = graph.graphModel;
        for (var algorithm : GraphLayoutAlgorithm.values()) {
            layouts.addChild(new TreeNode<>(algorithm.getTranslationKey(), () -> algorithm.apply(model)));
        }
        root.addChild(layouts);
        var menu = new Menu(root);
        menu.addClass("__node-graph-view_context-menu__");
        menu.show(modularUI, x, y);
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (graph == null || (modifiers & InputConstants.MOD_CONTROL) == 0) return false;
        switch (keyCode) {
            case InputConstants.KEY_A -> graph.graphModel.getNodeModels().stream().filter(Objects::nonNull).forEach(selected::add);
            case InputConstants.KEY_C -> copySelectedElements();
            case InputConstants.KEY_V -> pasteElements();
            default -> {
                return false;
            }
        }
        return true;
    }
}
