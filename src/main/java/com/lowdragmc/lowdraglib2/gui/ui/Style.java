package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;

import java.util.function.Consumer;

/**
 * The origin that style values set from code take: {@link StyleOrigin#INLINE}, or {@link StyleOrigin#IMPORTANT} inside an
 * important pipeline, over whatever stylesheets say. Layout values, which no stylesheet sets here, are simply set.
 */
public final class Style {
    private static StyleOrigin origin = StyleOrigin.INLINE;

    private Style() {}

    /** Runs the edits on the style, the values they set taking the important origin. */
    public static <T> T importantPipeline(T style, Consumer<T> edits) {
        var previous = origin;
        origin = StyleOrigin.IMPORTANT;
        try {
            edits.accept(style);
        } finally {
            origin = previous;
        }
        return style;
    }

    /** The origin a value set from code takes now. */
    public static StyleOrigin codeOrigin() {
        return origin;
    }
}
