package com.lowdragmc.lowdraglib2.gui.ui.utils;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.function.Function;

import net.minecraft.network.chat.Component;

/**
 * Makes the element that shows a value.
 */
@FunctionalInterface
public interface UIElementProvider<T> {
    UIElement createUI(T value);

    /** The value as a text, rolled along while hovered where it is cut. */
    static <T> UIElementProvider<T> text(Function<T, Component> text) {
        return value -> new Label().textStyle(style -> style.textWrap(TextWrap.HOVER_ROLL)).setText(text.apply(value));
    }

    /** The value as an icon before a text. */
    static <T> UIElementProvider<T> iconText(Function<T, IGuiTexture> icon, Function<T, Component> text) {
        return value -> {
            var image = new UIElement().style(style -> style.backgroundTexture(icon.apply(value)));
            image.layout(layout -> layout.width(8).height(8));
            return new UIElement().addChildren(image, new Label().setText(text.apply(value)));
        };
    }
}
