package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.client.font.LDFonts;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import dev.vfyjxf.taffy.TaffyTree;
import lombok.Getter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * One line of text, sized by the font to the text when its layout gives it no size.
 */
public class TextElement extends UIElement {
    @Getter
    private Component text = Component.literal("");
    @Getter
    private final TextStyle textStyle = new TextStyle(this);

    public TextElement setText(Component text) {
        this.text = text;
        return this;
    }

    @Override
    public String getElementName() {
        return "text";
    }

    /** A text of adaptive width is laid out as wide as it is. */
    @Override
    protected void onUpdate() {
        if (textStyle.isAdaptiveWidth()) {
            layout(layout -> layout.width(getMeasure().measure()[0]));
        }
    }

    @Override
    protected TaffyTree.Measure getMeasure() {
        return () -> {
            var font = LDFonts.font();
            return font == null ? new float[]{0, 0} : new float[]{
                    font.getSplitter().stringWidth(FormattedCharSequence.forward(text.getString(), Style.EMPTY)), font.lineHeight};
        };
    }
}
