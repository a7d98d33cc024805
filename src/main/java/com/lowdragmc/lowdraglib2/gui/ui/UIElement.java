package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleBag;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the UI tree: an id and classes for selectors, children, and the style values computed for it.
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

    /** The name a type selector matches. */
    public String getElementName() {
        return "element";
    }

    public List<UIElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public UIElement addChild(UIElement child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
        return this;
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

    public List<Stylesheet> getLocalStylesheets() {
        return Collections.unmodifiableList(localStylesheets);
    }

    public void addLocalStylesheet(Stylesheet stylesheet) {
        localStylesheets.add(stylesheet);
    }

    public void removeLocalStylesheet(Stylesheet stylesheet) {
        localStylesheets.remove(stylesheet);
    }
}
