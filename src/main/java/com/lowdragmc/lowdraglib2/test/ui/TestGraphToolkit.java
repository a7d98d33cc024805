/*
 * Builds a modular UI for the given player in which a root element and a graph view loaded with a
 * new TestGraph both fill the whole screen.
 */
package com.lowdragmc.lowdraglib2.test.ui;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.test.noddegraphtoolkit.TestGraph;

import net.minecraft.world.entity.player.Player;

/**
 * A graph editor over an empty {@link TestGraph}, filling the screen.
 */
public class TestGraphToolkit {
    public ModularUI createUI(Player player) {
        var root = new UIElement().setId("root");
        root.layout(layout -> layout.widthPercent(100).heightPercent(100));
        var view = new GraphView();
        // The view also takes 100 percent of its parent, so it covers the whole root.
        view.layout(layout -> layout.widthPercent(100).heightPercent(100));
        // The graph is loaded before the element tree is wrapped in the ModularUI.
        view.loadGraph(new TestGraph());
        return new ModularUI(UI.of(root.addChild(view)), player);
    }
}
