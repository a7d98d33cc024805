package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.client.font.LDFonts;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import java.util.ArrayList;
import java.util.List;

import dev.vfyjxf.taffy.TaffyTree;
import lombok.Getter;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A text, sized by the font to the text when its layout gives it no size, and drawn in its box as its text style
 * says: cut at the box, wrapped into lines at the box's width, or rolled along while hovered.
 */
public class TextElement extends UIElement {
    /** How fast a hovered text rolls, in screen units a second. */
    private static final float ROLL_SPEED = 20;
    @Getter
    private Component text = Component.literal("");
    @Getter
    private final TextStyle textStyle = new TextStyle(this);
    /** When the pointer came over a rolling text, in milliseconds; -1 while it is not over it. */
    private long hoverStart = -1;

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
            layout(layout -> layout.width(getMeasure().measure(Float.MAX_VALUE)[0]));
        }
    }

    /** As wide as its widest line and as high as its lines, at the width the layout offers. */
    @Override
    protected TaffyTree.Measure getMeasure() {
        return width -> {
            var font = LDFonts.font();
            if (font == null) return new float[]{0, 0};
            var lines = lines(font, width);
            return new float[]{(float) lines.stream().mapToDouble(line -> lineWidth(font, line)).max().orElse(0),
                    lines.size() * textStyle.fontSize()};
        };
    }

    /**
     * Draws its lines in its font at its font size, placed in its content box as its vertical alignment says and cut at
     * its box; a rolling text moves left while hovered, so that what runs past the clip passes by.
     */
    @Override
    protected void drawContent(GUIContext context) {
        var font = LDFonts.font();
        if (font == null) return;
        context.pushClip(getDrawnBox());
        var lines = lines(font, getContentWidth());
        float scale = getDrawnScale();
        float free = getContentHeight() - lines.size() * textStyle.fontSize();
        var from = localToScreen(getContentX(), getContentY() + switch (textStyle.getTextAlignVertical()) {
            case TOP -> 0;
            case CENTER -> free / 2;
            case BOTTOM -> free;
        });
        float x = from.x - rollOffset(from.x + lineWidth(font, lines.getFirst()) * scale - context.getClip().z);
        for (int i = 0; i < lines.size(); i++) {
            context.drawText(textStyle.font(), lines.get(i), x, from.y + i * textStyle.fontSize() * scale,
                    scale * textStyle.fontSize() / font.lineHeight);
        }
        context.popClip();
    }

    /**
     * How far a rolling text has moved left: along with the time it has been hovered, over the {@code overrun} that runs
     * past the clip, holding at its end for a second before it starts again; none while it is not hovered.
     */
    private float rollOffset(float overrun) {
        if (textStyle.getTextWrap() != TextWrap.HOVER_ROLL || !isSelfOrChildHover()) {
            hoverStart = -1;
            return 0;
        }
        long now = System.currentTimeMillis();
        if (hoverStart < 0) {
            hoverStart = now;
        }
        return overrun <= 0 ? 0 : Math.min((now - hoverStart) / 1000f * ROLL_SPEED % (overrun + ROLL_SPEED), overrun);
    }

    /** Its text as one line, or, when it wraps, broken at spaces into lines no wider than {@code width}. */
    private List<String> lines(Font font, float width) {
        var string = text.getString();
        if (textStyle.getTextWrap() != TextWrap.WRAP) return List.of(string);
        var lines = new ArrayList<String>();
        var line = "";
        for (var word : string.split(" ")) {
            var joined = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && lineWidth(font, joined) > width) {
                lines.add(line);
                line = word;
            } else {
                line = joined;
            }
        }
        lines.add(line);
        return lines;
    }

    private float lineWidth(Font font, String line) {
        return font.getSplitter().stringWidth(FormattedCharSequence.forward(line, Style.EMPTY)) * textStyle.fontSize() / font.lineHeight;
    }
}
