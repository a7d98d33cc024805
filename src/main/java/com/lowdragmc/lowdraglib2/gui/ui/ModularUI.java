package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleEngine;

import dev.vfyjxf.taffy.TaffyTree;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;

/**
 * A {@link UI} in use: its tree, the player it is shown to (none when headless) and its style engine;
 * on a screen, it lays the tree out at the screen's size and hands it the screen's input.
 */
public class ModularUI {
    public final UI ui;
    @Nullable
    private final Player player;
    @Getter
    private final StyleEngine styleEngine = new StyleEngine(this);
    @Setter
    @Nullable
    private AbstractContainerMenu menu;
    @Getter
    private int screenWidth;
    @Getter
    private int screenHeight;
    @Getter
    @Nullable
    private UIElement focusedElement;
    /** The innermost element under the pointer, as of its last move. */
    @Getter
    @Nullable
    private UIElement hoverElement;
    @Getter
    private final DragHandler dragHandler = new DragHandler();
    /** The element under the pointer at the held button's press, which its pointer events go to. */
    @Nullable
    private UIElement pressTarget;
    /** The element that took the held button's press, which gets its drags and release. */
    @Nullable
    private UIElement pressedElement;
    /** Set once its screen or window has gone; a removed UI is not laid out again. */
    @Getter
    private boolean removed;
    /** Set when its tree lives on after it goes, shown elsewhere or later. */
    private boolean treeKept;
    /** Whether Esc closes its screen when nothing in it takes the key. */
    private boolean closeOnEsc = true;
    /** The modifier bits held, as the last key pressed or released told. */
    private int modifiers;
    /** Where the pointer was last seen. */
    @Getter
    private float mouseX;
    @Getter
    private float mouseY;

    public ModularUI(UI ui, @Nullable Player player) {
        this.ui = ui;
        this.player = player;
        ui.rootElement.modularUI = this;
        styleEngine.addStylesheets(ui.stylesheets);
    }

    public ModularUI shouldCloseOnEsc(boolean closeOnEsc) {
        this.closeOnEsc = closeOnEsc;
        return this;
    }

    public boolean shouldCloseOnEsc() {
        return closeOnEsc;
    }

    /** Where its root sits on its screen, from the left. */
    public int getLeftPos() {
        return (int) ui.rootElement.getPositionX();
    }

    /** Where its root sits on its screen, from the top. */
    public int getTopPos() {
        return (int) ui.rootElement.getPositionY();
    }

        public void setScreenSize(int width, int height) {
        if (removed) return;
        screenWidth = width;
        screenHeight = height;
        update();
    }

    /** Updates each element, recomputes the styles, then lays the tree out at the screen's size. */
    public void update() {
        updateElements(ui.rootElement);
        styleEngine.calculateStyle();
        var tree = new TaffyTree();
        var nodes = new IdentityHashMap<UIElement, Integer>();
        int root = addNodes(tree, ui.rootElement, nodes);
        tree.computeLayout(root, screenWidth, screenHeight);
        applyLayout(tree, ui.rootElement, nodes, 0, 0);
    }

    /**
     * Takes the UI down, as its screen or window goes, and tells each element of its tree; unless the tree
     * was {@linkplain #keepTree kept}, each element is torn down with it and gets a {@value UIEvent#REMOVED} event.
     */
    public void onRemoved() {
        removed = true;
        var elements = getAllElements();
        elements.forEach(UIElement::onModularUIRemoved);
        if (!treeKept) {
            elements.forEach(element -> element.dispatchEvent(new UIEvent(UIEvent.REMOVED, element)));
        }
    }

    /** Its tree lives on after it goes, to be shown in another UI or later: its removal tears no element down. */
    public void keepTree() {
        treeKept = true;
    }

    /** Every element of the tree, the root first, parents before their children. */
    public List<UIElement> getAllElements() {
        var elements = new ArrayList<UIElement>();
        collect(ui.rootElement, elements);
        return elements;
    }

    private static void collect(UIElement element, List<UIElement> elements) {
        elements.add(element);
        element.getChildren().forEach(child -> collect(child, elements));
    }

    /** Each element's update, parents first; an element may add or remove children meanwhile. */
    private static void updateElements(UIElement element) {
        element.onUpdate();
        for (var child : new ArrayList<>(element.getChildren())) {
            updateElements(child);
        }
    }

    /** Adds the displayed elements of the subtree to the layout tree. */
    private static int addNodes(TaffyTree tree, UIElement element, Map<UIElement, Integer> nodes) {
        var children = element.getChildren().stream().filter(UIElement::isDisplayed).toList();
        int[] childNodes = new int[children.size()];
        for (int i = 0; i < childNodes.length; i++) {
            childNodes[i] = addNodes(tree, children.get(i), nodes);
        }
        int node = tree.newNode(element.layoutStyle, childNodes);
        var measure = element.getMeasure();
        if (measure != null) {
            tree.setMeasure(node, measure);
        }
        nodes.put(element, node);
        return node;
    }

    private static void applyLayout(TaffyTree tree, UIElement element, Map<UIElement, Integer> nodes, float parentX, float parentY) {
        element.applyLayout(tree.getLayout(nodes.get(element)), parentX, parentY);
        for (var child : element.getChildren()) {
            if (child.isDisplayed()) {
                applyLayout(tree, child, nodes, element.getPositionX(), element.getPositionY());
            }
        }
    }

    public void setFocus(@Nullable UIElement element) {
        var previous = focusedElement;
        if (previous == element) return;
        focusedElement = element;
        if (previous != null) previous.onFocusChanged(false);
        if (element != null) element.onFocusChanged(true);
    }

    public void clearFocus() {
        setFocus(null);
    }

    /**
     * The innermost displayed element drawn under the point, later children first; null when the point
     * is outside the root.
     */
    @Nullable
    public UIElement hitTestAtScreen(float x, float y) {
        return hitTest(ui.rootElement, new Vector2f(x, y));
    }

    /**
     * The point is taken back through each element's transform on the way down; past the box of an element whose
     * overflow is hidden, nothing in it or under it is hit.
     */
    @Nullable
    private static UIElement hitTest(UIElement element, Vector2f point) {
        if (!element.isDisplayed()) return null;
        element.getTransform().inverse(element, point);
        if (!element.getStyle().overflowVisible() && !element.isMouseOver(point.x, point.y)) return null;
        var children = element.getChildren();
        for (int i = children.size() - 1; i >= 0; i--) {
            var hit = hitTest(children.get(i), new Vector2f(point));
            if (hit != null) return hit;
        }
        return element.isAllowHitTest() && element.isMouseOver(point.x, point.y) ? element : null;
    }

    /** The pointer moved: the element under it becomes the hovered one. */
    public void mouseMoved(float x, float y) {
        mouseX = x;
        mouseY = y;
        hoverElement = hitTestAtScreen(x, y);
    }

    /**
     * A press: a {@code mouseDown} event on the element under the pointer; then the press goes to that element,
     * then to its parents until one takes it. The one that takes it gets the drags and the release that follow.
     */
    public boolean mouseDown(float x, float y, int button) {
        mouseX = x;
        mouseY = y;
        var target = hitTestAtScreen(x, y);
        pressTarget = target;
        if (target != null) {
            fire(new UIEvent("mouseDown", target, x, y, button));
        }
        for (var element = target; element != null; element = element.getParent()) {
            if (element.onMouseDown(x, y, button)) {
                pressedElement = element;
                return true;
            }
        }
        return false;
    }

    /**
     * A release: ends the drag under way with a {@code dragEnd} event on its source, else a {@code mouseUp} event on
     * the element under the pointer; the element that took the press gets the release.
     */
    public boolean mouseUp(float x, float y, int button) {
        var pressed = pressedElement;
        pressedElement = null;
        pressTarget = null;
        var source = dragHandler.getDragSource();
        if (source != null) {
            fire(new UIEvent("dragEnd", source, x, y, button));
            dragHandler.endDrag();
            return true;
        }
        var target = hitTestAtScreen(x, y);
        if (target != null) {
            fire(new UIEvent("mouseUp", target, x, y, button));
        }
        return pressed != null && pressed.onMouseUp(x, y, button) || target != null;
    }

    /**
     * The pointer moved with a button held: a {@code dragSourceUpdate} event on the source of the drag under way,
     * else a {@code mouseDrag} event on the element the button was pressed on, and the drag to the element that took
     * the press.
     */
    public boolean mouseDragged(float x, float y, int button) {
        mouseMoved(x, y);
        var source = dragHandler.getDragSource();
        if (source != null) {
            fire(new UIEvent("dragSourceUpdate", source, x, y, button));
            return true;
        }
        if (pressTarget != null) {
            fire(new UIEvent("mouseDrag", pressTarget, x, y, button));
        }
        return pressedElement != null && pressedElement.onMouseDrag(x, y, button) || pressTarget != null;
    }

    /** Starts a drag from the element at the pointer. */
    void startDrag(Object draggingObject, UIElement source, @Nullable IGuiTexture dragTexture) {
        dragHandler.startDrag(draggingObject, source, dragTexture, mouseX, mouseY);
    }

    /**
     * Tells the listeners of the event's target, then those of its parents up to the root; the event carries the drag
     * handler, where its drag started and the modifiers held.
     */
    private void fire(UIEvent event) {
        event.dragHandler = dragHandler;
        event.dragStartX = dragHandler.getStartX();
        event.dragStartY = dragHandler.getStartY();
        event.modifiers = modifiers;
        for (var element = event.target; element != null; element = element.getParent()) {
            element.dispatchEvent(event);
        }
    }

    /** Gives a key to the focused element, then to its parents until one takes it. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        this.modifiers = modifiers;
        for (var element = focusedElement; element != null; element = element.getParent()) {
            if (element.onKeyPressed(keyCode, scanCode, modifiers)) return true;
        }
        return false;
    }

    /** A key released: the modifiers it tells of are those held from now on. */
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        this.modifiers = modifiers;
        return false;
    }
}
