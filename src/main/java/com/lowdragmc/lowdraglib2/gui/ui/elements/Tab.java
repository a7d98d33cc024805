package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import lombok.Getter;

/**
 * A tab: the text naming it and the content it stands for, drawn over its style's selected texture while it wears
 * {@link #SELECTED}, its hover texture while hovered, and its base texture otherwise.
 */
public class Tab extends UIElement {
    /** The class a selected tab wears. */
    public static final String SELECTED = "__selected__";
    public final TextElement text = new TextElement();
    @Getter
    private final UIElement content;
    @Getter
    private final TabStyle tabStyle = new TabStyle(this);

    public Tab() {
        this(new UIElement());
    }

    public Tab(UIElement content) {
        this.content = content;
        layout(layout -> layout.paddingAll(2).gapAll(2));
        addChild(text);
    }

    @Override
    public String getElementName() {
        return "tab";
    }

    @Override
    public void draw(GUIContext context) {
        drawInBox(context, hasClass(SELECTED) ? tabStyle.selectedTexture()
                : isSelfOrChildHover() ? tabStyle.hoverTexture() : tabStyle.baseTexture());
        super.draw(context);
    }
}
