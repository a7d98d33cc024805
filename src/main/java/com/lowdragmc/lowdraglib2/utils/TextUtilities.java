package com.lowdragmc.lowdraglib2.utils;

import net.minecraft.util.FormattedCharSequence;

public final class TextUtilities {
    private TextUtilities() {}

    /** The first {@code length} characters of a styled text, each keeping its style. */
    public static FormattedCharSequence truncateStyled(FormattedCharSequence text, int length) {
        return sink -> {
            int[] left = {length};
            return text.accept((index, style, codePoint) -> left[0]-- > 0 && sink.accept(index, style, codePoint));
        };
    }
}
