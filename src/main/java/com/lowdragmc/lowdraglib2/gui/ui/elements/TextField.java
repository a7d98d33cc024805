package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.client.font.LDFonts;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.utils.TextUtilities;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Predicate;

import lombok.Getter;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A single line of editable text. When the text is wider than the content box, a focused field
 * scrolls it by its display offset to keep the cursor in view; an unfocused field, or one whose
 * text fits, shows the text from its start. It draws the text from its display offset, cut at its box, and
 * its cursor while focused.
 */
public class TextField extends UIElement {
    private static final int CURSOR_COLOR = 0xFFD0D0D0;
    @Getter
    private final TextFieldStyle textFieldStyle = new TextFieldStyle(this);
    @Getter
    private String text = "";
    @Getter
    private int cursorPos;
    /** How far the text is scrolled left, in GUI units. */
    @Getter
    private float displayOffset;
    private Predicate<String> validator = value -> true;

    public TextField() {
        layout(layout -> layout.height(TextFieldStyle.DEFAULT_FONT_SIZE + 3));
    }

    @Override
    public String getElementName() {
        return "text-field";
    }

    /** Accepts any text. */
    public TextField setAnyString() {
        validator = value -> true;
        return this;
    }

    /** Accepts only a whole number from {@code min} to {@code max}. */
    public TextField setNumbersOnlyLong(long min, long max) {
        validator = value -> {
            try {
                long number = Long.parseLong(value);
                return number >= min && number <= max;
            } catch (NumberFormatException e) {
                return false;
            }
        };
        return this;
    }

    public TextField setText(String text) {
        setValue(text, true);
        return this;
    }

    public TextField setText(String text, boolean notify) {
        setValue(text, notify);
        return this;
    }

    /** Sets the text, when the field accepts it, and puts the cursor at its end. */
    public void setValue(String value, boolean notify) {
        if (!validator.test(value)) return;
        text = value;
        cursorPos = value.length();
        updateDisplayOffset();
    }

    public void setCursor(int cursor) {
        cursorPos = Math.clamp(cursor, 0, text.length());
        updateDisplayOffset();
    }

    public FormattedCharSequence getStyledLine() {
        return FormattedCharSequence.forward(text, Style.EMPTY);
    }

    /** The cursor position whose edge, as the text is shown now, is nearest the screen x. */
    public int getCursorUnderMouseX(float mouseX) {
        float x = mouseX - getContentX() + displayOffset;
        int nearest = 0;
        for (int column = 1; column <= text.length(); column++) {
            if (Math.abs(columnX(column) - x) < Math.abs(columnX(nearest) - x)) {
                nearest = column;
            }
        }
        return nearest;
    }

    /** The width of the first {@code column} characters, in GUI units. */
    private float columnX(int column) {
        var font = LDFonts.font();
        if (font == null) return 0;
        return font.getSplitter().stringWidth(TextUtilities.truncateStyled(getStyledLine(), column))
                * textFieldStyle.fontSize() / font.lineHeight;
    }

    /**
     * Shows the start when unfocused or when the text fits; otherwise scrolls as little as keeps the
     * cursor inside the content box, and no further than shows the end with one unit to spare.
     */
    private void updateDisplayOffset() {
        float width = getContentWidth();
        float textWidth = columnX(text.length());
        if (!isFocused() || textWidth <= width) {
            displayOffset = 0;
            return;
        }
        float cursorX = columnX(cursorPos);
        float offset = Math.min(Math.max(displayOffset, cursorX - width + 1), cursorX);
        displayOffset = Math.max(Math.min(offset, textWidth - width + 1), 0);
    }

    @Override
    protected void drawContent(GUIContext context) {
        var font = LDFonts.font();
        if (font == null) return;
        context.pushClip(getDrawnBox());
        float scale = getDrawnScale();
        var from = localToScreen(getContentX() - displayOffset, getContentY());
        context.drawText(textFieldStyle.font(), text, from.x, from.y, scale * textFieldStyle.fontSize() / font.lineHeight);
        if (isFocused()) {
            float cursorX = from.x + columnX(cursorPos) * scale;
            context.fill(cursorX, from.y, cursorX + scale, from.y + textFieldStyle.fontSize() * scale, CURSOR_COLOR);
        }
        context.popClip();
    }

    @Override
    protected void onFocusChanged(boolean focused) {
        updateDisplayOffset();
    }

    @Override
    protected void onContentResized() {
        updateDisplayOffset();
    }

    /** Puts the cursor at the edge nearest the press, as the text is shown, then takes the focus. */
    @Override
    protected boolean onMouseDown(float x, float y, int button) {
        if (button != 0) return false;
        cursorPos = getCursorUnderMouseX(x);
        focus();
        updateDisplayOffset();
        return true;
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != InputConstants.KEY_LEFT && keyCode != InputConstants.KEY_RIGHT) return false;
        setCursor(cursorPos + (keyCode == InputConstants.KEY_LEFT ? -1 : 1));
        return true;
    }
}
