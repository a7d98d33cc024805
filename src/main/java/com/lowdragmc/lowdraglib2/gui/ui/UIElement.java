package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.data.HoverTooltips;
import com.lowdragmc.lowdraglib2.gui.ui.data.Transform;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.layout.LayoutStyle;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.ui.style.BasicStyle;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleBag;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import com.google.common.collect.ImmutableList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import dev.vfyjxf.taffy.Layout;
import dev.vfyjxf.taffy.TaffyTree;
import dev.vfyjxf.taffy.style.TaffyStyle;
import lombok.Getter;
import lombok.Setter;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;
import org.joml.Vector4f;

/**
 * A node of the UI tree: an id and classes for selectors, children, the style values computed for it,
 * its layout properties and the box the last layout gave it, and what it does with focus, mouse and keys.
 * <p>
 * Positions and sizes are in GUI units on the screen; the content box is the box inside the padding.
 * They are the layout's, before transforms: an element's transform moves and scales it and its subtree
 * where it is drawn and hit.
 */
public class UIElement {
    @Getter
    @Nullable
    private String id;
    private final Set<String> classes = new LinkedHashSet<>();
    private final List<UIElement> children = new ArrayList<>();
    @Getter
    @Nullable
    private UIElement parent;
    @Getter
    private final StyleBag styleBag = new StyleBag();
    private final List<Stylesheet> localStylesheets = new ArrayList<>();
    /** Set on the root element of a {@link ModularUI}. */
    @Nullable
    ModularUI modularUI;
    /** Its layout properties, as the layout pass reads them. */
    final TaffyStyle layoutStyle = new TaffyStyle();
    @Getter
    private final BasicStyle style = new BasicStyle(styleBag);
    @Getter
    private final Transform transform = new Transform();
    /** Whether it takes part in layout and hit tests. */
    private boolean display = true;
    /** Whether it is drawn; a hidden element keeps its place in the layout. */
    @Getter
    private boolean visible = true;
    /** Whether a hit test can find it under the pointer; its children are looked at all the same. */
    @Getter
    @Setter
    private boolean allowHitTest = true;
    private final Map<String, List<UIEventListener>> listeners = new HashMap<>();
    @Getter
    private float positionX;
    @Getter
    private float positionY;
    @Getter
    private float sizeWidth;
    @Getter
    private float sizeHeight;

    public UIElement setId(String id) {
        this.id = id;
        return this;
    }

    public UIElement addClass(String name) {
        classes.add(name);
        return this;
    }

    public UIElement removeClass(String name) {
        classes.remove(name);
        return this;
    }

    public boolean hasClass(String name) {
        return classes.contains(name);
    }

    public Set<String> getClasses() {
        return Collections.unmodifiableSet(classes);
    }

    /** The name a type selector matches. */
    public String getElementName() {
        return "element";
    }

    public List<UIElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public UIElement addChild(UIElement child) {
        return addChildAt(child, children.size());
    }

    /** Adds the child at the index among the children, taking it from where it was first. */
    public UIElement addChildAt(UIElement child, int index) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(Math.min(index, children.size()), child);
        return this;
    }

    /** Takes the child out of the tree; the focus of its UI is dropped if it was inside. */
    public void removeChild(UIElement child) {
        var modularUI = getModularUI();
        if (modularUI != null && child.isSelfOrAncestorOf(modularUI.getFocusedElement())) {
            modularUI.clearFocus();
        }
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public void removeSelf() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    /** Whether the element is inside this one's subtree, below it. */
    public boolean isAncestorOf(@Nullable UIElement element) {
        for (var e = element == null ? null : element.parent; e != null; e = e.parent) {
            if (e == this) return true;
        }
        return false;
    }

    private boolean isSelfOrAncestorOf(@Nullable UIElement element) {
        return element == this || isAncestorOf(element);
    }

    /** This element and those below it that have the id, parents first. */
    public Stream<UIElement> selectId(String id) {
        return Stream.concat(Stream.of(this).filter(element -> id.equals(element.id)),
                children.stream().flatMap(child -> child.selectId(id)));
    }

    public UIElement addChildren(UIElement... children) {
        for (var child : children) {
            addChild(child);
        }
        return this;
    }

    /** The UI this element's tree is shown in, or null while it is in none. */
    @Nullable
    public ModularUI getModularUI() {
        var root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root.modularUI;
    }

    /** Sets a property's value on this element at the given origin, by the property's name. */
    public void lss(String property, Object value, StyleOrigin origin) {
        styleBag.set(PropertyRegistry.get(property), value, origin);
    }

    public void addLocalStylesheet(Stylesheet stylesheet) {
        localStylesheets.add(stylesheet);
    }

    public void removeLocalStylesheet(Stylesheet stylesheet) {
        localStylesheets.remove(stylesheet);
    }

    public UIElement layout(Consumer<LayoutStyle> layout) {
        layout.accept(new LayoutStyle(layoutStyle));
        return this;
    }

    /** Its layout properties, to set. */
    public LayoutStyle getLayout() {
        return new LayoutStyle(layoutStyle);
    }

    /** Its layout properties, to read and set. */
    public LayoutStyle getLayoutStyle() {
        return getLayout();
    }

    /** The elements from the root of its tree down to this one. */
    public ImmutableList<UIElement> getStructurePath() {
        var path = new ArrayList<UIElement>();
        for (var element = this; element != null; element = element.parent) {
            path.addFirst(element);
        }
        return ImmutableList.copyOf(path);
    }

    public boolean isDisplayed() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public UIElement style(Consumer<BasicStyle> style) {
        style.accept(this.style);
        return this;
    }

    public UIElement transform(Consumer<Transform> transform) {
        transform.accept(this.transform);
        return this;
    }

    /** A point of this element's layout space where it is drawn: through its own and its ancestors' transforms. */
    public Vector2f localToScreen(float x, float y) {
        var point = new Vector2f(x, y);
        for (var element = this; element != null; element = element.parent) {
            element.transform.apply(element, point);
        }
        return point;
    }

    /**
     * Draws its background over the box it is drawn in (its layout box through the transforms), then what it shows of
     * its own, then its displayed children, then its overlay; all clipped to that box when its overflow is hidden.
     */
    public void draw(GUIContext context) {
        boolean clip = !style.overflowVisible();
        if (clip) {
            context.pushClip(getDrawnBox());
        }
        drawInBox(context, style.backgroundTexture());
        drawContent(context);
        for (var child : children) {
            if (child.isDisplayed()) {
                child.draw(context);
            }
        }
        drawInBox(context, style.overlayTexture());
        if (clip) {
            context.popClip();
        }
    }

    /** Draws what it shows of its own, such as a text, over its background and under its children. */
    protected void drawContent(GUIContext context) {
    }

    /** Draws the texture, if any, over the box this element is drawn in. */
    protected void drawInBox(GUIContext context, @Nullable IGuiTexture texture) {
        if (texture == null) return;
        var from = localToScreen(positionX, positionY);
        var to = localToScreen(positionX + sizeWidth, positionY + sizeHeight);
        texture.draw(context, from.x, from.y, to.x - from.x, to.y - from.y);
    }

    /** A point on the screen taken back into this element's layout space: through its ancestors' transforms and its own. */
    public Vector2f getLocalMouse(float x, float y) {
        var point = new Vector2f(x, y);
        for (var element : getStructurePath()) {
            element.transform.inverse(element, point);
        }
        return point;
    }

    /** A distance on the screen, as it measures in this element's layout space. */
    public Vector2f getLocalMouseNormal(float x, float y) {
        return getLocalMouse(x, y).sub(getLocalMouse(0, 0));
    }

    /** How many screen units one unit of its layout space is drawn, through the transforms. */
    public float getDrawnScale() {
        return localToScreen(1, 0).x - localToScreen(0, 0).x;
    }

    /** Its box as drawn on the screen, through the transforms: (left, top, right, bottom). */
    public Vector4f getDrawnBox() {
        var from = localToScreen(positionX, positionY);
        var to = localToScreen(positionX + sizeWidth, positionY + sizeHeight);
        return new Vector4f(from.x, from.y, to.x, to.y);
    }

    /** The size of its content when it has no children to size it, such as a text's; null when it has none. */
    @Nullable
    protected TaffyTree.Measure getMeasure() {
        return null;
    }

    /** Listens for events of the type on this element, and, for the pointer's events, on the elements inside it. */
    public UIElement addEventListener(String type, UIEventListener listener) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
        return this;
    }

    public void removeEventListener(String type, UIEventListener listener) {
        var typed = listeners.get(type);
        if (typed != null) {
            typed.remove(listener);
        }
    }

    /** Tells this element's listeners of the event's type. */
    public void dispatchEvent(UIEvent event) {
        List.copyOf(listeners.getOrDefault(event.type, List.of())).forEach(listener -> listener.onEvent(event));
    }

    /** Whether what it holds is drawn past its box, or clipped to it. */
    public UIElement setOverflowVisible(boolean overflowVisible) {
        style.overflowVisible(overflowVisible);
        return this;
    }

    /** Takes the box a layout pass gave this element, relative to the parent's box at {@code parentX, parentY}. */
    protected void applyLayout(Layout layout, float parentX, float parentY) {
        float width = getContentWidth();
        float x = positionX, y = positionY, w = sizeWidth, h = sizeHeight;
        positionX = parentX + layout.x();
        positionY = parentY + layout.y();
        sizeWidth = layout.width();
        sizeHeight = layout.height();
        if (width != getContentWidth()) {
            onContentResized();
        }
        if (x != positionX || y != positionY || w != sizeWidth || h != sizeHeight) {
            dispatchEvent(new UIEvent(UIEvent.LAYOUT_CHANGED, this));
        }
    }

    public float getContentX() {
        return positionX + layoutStyle.paddingLeft;
    }

    public float getContentY() {
        return positionY + layoutStyle.paddingTop;
    }

    public float getContentWidth() {
        return sizeWidth - layoutStyle.paddingLeft - layoutStyle.paddingRight;
    }

    public float getContentHeight() {
        return sizeHeight - layoutStyle.paddingTop - layoutStyle.paddingBottom;
    }

    public boolean isMouseOver(float x, float y) {
        return x >= positionX && x < positionX + sizeWidth && y >= positionY && y < positionY + sizeHeight;
    }

    /** Gives this element the focus of its UI; keys go to the focused element. */
    public void focus() {
        var modularUI = getModularUI();
        if (modularUI != null) {
            modularUI.setFocus(this);
        }
    }

    public boolean isFocused() {
        var modularUI = getModularUI();
        return modularUI != null && modularUI.getFocusedElement() == this;
    }

    /** Whether the pointer is over this element or one inside it. */
    public boolean isSelfOrChildHover() {
        var modularUI = getModularUI();
        return modularUI != null && isSelfOrAncestorOf(modularUI.getHoverElement());
    }

    /** The tooltip lines to show while it is hovered, or null when it has none. */
    @Nullable
    public HoverTooltips collectHoverTooltips() {
        return style.tooltips().isEmpty() ? null : new HoverTooltips(style.tooltips().asList());
    }

    /**
     * Starts a drag of the object from this element, until the button is released: the pointer's moves come as
     * {@code dragSourceUpdate} events, and the release as {@code dragEnd}, both on this element.
     */
    public void startDrag(Object draggingObject) {
        startDrag(draggingObject, null);
    }

    /** Starts a drag of the object, as {@link #startDrag(Object)} does, with the texture drawn at the pointer meanwhile. */
    public void startDrag(Object draggingObject, @Nullable IGuiTexture dragTexture) {
        var modularUI = getModularUI();
        if (modularUI != null) {
            modularUI.startDrag(draggingObject, this, dragTexture);
        }
    }

    protected void onFocusChanged(boolean focused) {
    }

    /** Called on each element of a UI's tree when the UI is taken down, as its screen or window goes. */
    protected void onModularUIRemoved() {
    }

    /** Called once a frame, before the layout pass. */
    protected void onUpdate() {
    }

    protected void onContentResized() {
    }

    /** A press over this element, or over a child that did not take it; true when taken. */
    protected boolean onMouseDown(float x, float y, int button) {
        return false;
    }

    /** The pointer moved with a button held, after this element took the press. */
    protected boolean onMouseDrag(float x, float y, int button) {
        return false;
    }

    /** The button released, after this element took the press. */
    protected boolean onMouseUp(float x, float y, int button) {
        return false;
    }

    /** A key pressed while this element or a child that did not take it is focused; true when taken. */
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
