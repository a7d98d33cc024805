/*
 * A test node named test_option in the test group, whose option panel holds a selector and a
 * search component over the same two candidates.
 */
package com.lowdragmc.lowdraglib2.test.noddegraphtoolkit;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.SearchComponent;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A node whose options are a selector and a search component.
 */
public class OptionTestNode extends Node {
    public OptionTestNode() {
        super("test_option", Component.literal("Options"), "test");
    }

    @Override
    public void createOptionUI(UIElement parent) {
        var selector = new Selector<Object>();
        selector.setCandidates(List.of("first", "second"));
        // Each control starts on a different candidate, first for the selector and second for the
        // search, with false passed to both setSelected calls.
        selector.setSelected("first", false);
        var search = new SearchComponent<Object>();
        search.setCandidates(List.of("first", "second"));
        search.setSelected("second", false);
        // Added in this order, so the selector comes before the search component in the parent.
        parent.addChildren(selector, search);
    }
}
