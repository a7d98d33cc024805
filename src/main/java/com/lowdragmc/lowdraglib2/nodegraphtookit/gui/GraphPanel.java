package com.lowdragmc.lowdraglib2.nodegraphtookit.gui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Toggle;

import dev.vfyjxf.taffy.style.FlexDirection;
import lombok.Getter;
import net.minecraft.network.chat.Component;

/**
 * A panel over a graph: a header with its title and the collapse toggle, on while collapsed, and its
 * content, hidden while collapsed.
 */
public class GraphPanel extends UIElement {
    public final Toggle collapseToggle = new Toggle();
    @Getter
    private final UIElement content = new UIElement();

    public GraphPanel(Component title) {
        layout(layout -> layout.flexDirection(FlexDirection.COLUMN).paddingAll(2));
        var header = new UIElement().addChildren(new TextElement().setText(title), collapseToggle);
        header.layout(layout -> layout.gapAll(4));
        content.layout(layout -> layout.flexDirection(FlexDirection.COLUMN));
        addChildren(header, content);
        collapseToggle.setOnToggleChanged(this::setCollapsed);
    }

    public boolean isCollapsed() {
        return !content.isDisplayed();
    }

    /** Collapses or expands it, and sets the toggle to match. */
    public void setCollapsed(boolean collapsed) {
        content.setDisplay(!collapsed);
        collapseToggle.setOn(collapsed, false);
    }
}
