package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.List;
import java.util.function.Predicate;

/**
 * Elements of the open UI's tree, popups included, in tree order, narrowed step by step.
 */
public class Query {
    private final List<UIElement> elements;

    Query(List<UIElement> elements) {
        this.elements = elements;
    }

    public Query filter(Predicate<UIElement> predicate) {
        return new Query(elements.stream().filter(predicate).toList());
    }

    public Query type(Class<?> type) {
        return filter(type::isInstance);
    }

    public Query withClass(String name) {
        return filter(element -> element.hasClass(name));
    }

    public int count() {
        return elements.size();
    }

    /** The one element found; fails when there is none or more than one. */
    public ElementRef one() {
        if (elements.size() != 1) throw new IllegalStateException("expected one element, found " + elements.size());
        return new ElementRef(elements.getFirst());
    }

    public List<ElementRef> list() {
        return elements.stream().map(ElementRef::new).toList();
    }
}
