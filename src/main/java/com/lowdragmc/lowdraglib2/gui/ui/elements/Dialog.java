package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import lombok.Getter;
import net.minecraft.network.chat.Component;

/**
 * A panel over the element it is added to: a title above its content, until it is closed.
 */
public class Dialog extends UIElement {
    @Getter
    private final UIElement content = new UIElement();

    public Dialog(Component title) {
        layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).left(20).top(20)
                .flexDirection(FlexDirection.COLUMN).paddingAll(4).gapAll(4));
        content.layout(layout -> layout.flexDirection(FlexDirection.COLUMN).gapAll(2));
        addChildren(new Label().setText(title), content);
    }

    @Override
    public String getElementName() {
        return "dialog";
    }

    public void close() {
        removeSelf();
    }
}
