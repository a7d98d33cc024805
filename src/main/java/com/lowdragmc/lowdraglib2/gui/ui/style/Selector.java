/*
 * Selector parses one compound selector from its text, tests it against a single element and ranks
 * it by specificity, so the style engine can pick the winning rule. The type, every id, every
 * class and every negation must all agree for a match. Parsing walks the text left to right and
 * fails on anything it does not recognise.
 */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A compound selector: an optional type (none for {@code *}), ids, classes and {@code :not(...)} parts,
 * all of which must match one element.
 */
public record Selector(@Nullable String type, List<String> ids, List<String> classes, List<Selector> not) {
    public boolean matches(UIElement element) {
        // A null type, from `*` or from no leading name, matches any element name.
        if (type != null && !type.equals(element.getElementName())) return false;
        for (var id : ids) {
            if (!id.equals(element.getId())) return false;
        }
        for (var name : classes) {
            if (!element.hasClass(name)) return false;
        }
        // A negation fails the match as soon as its inner selector matches.
        for (var selector : not) {
            if (selector.matches(element)) return false;
        }
        return true;
    }

    /**
     * Ids, classes and types counted in that order of weight, packed so that a plain comparison
     * orders them; a {@code :not(...)} counts what its argument counts.
     */
    public int specificity() {
        // The packing keeps its order only while each lower count stays under 1024. For
        // `button.primary:not(#x)` the result is 1 + (1 << 10) + (1 << 20) = 1049601.
        int specificity = (ids.size() << 20) + (classes.size() << 10) + (type == null ? 0 : 1);
        for (var selector : not) {
            specificity += selector.specificity();
        }
        return specificity;
    }

    public static Selector parse(String text) {
        if (text.isEmpty()) throw new IllegalArgumentException("Empty selector");
        String type = null;
        List<String> ids = new ArrayList<>(), classes = new ArrayList<>();
        List<Selector> not = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // `*` is accepted only as the first character; anywhere else it falls through to the
            // unsupported case and throws.
            if (c == '*' && i == 0) {
                i++;
            } else if (c == '#' || c == '.') {
                int end = nameEnd(text, i + 1);
                (c == '#' ? ids : classes).add(text.substring(i + 1, end));
                i = end;
            } else if (text.startsWith(":not(", i)) {
                // The argument runs to the first `)` after `:not(`. It is trimmed and parsed again
                // as a selector of its own.
                int close = text.indexOf(')', i);
                if (close < 0) throw new IllegalArgumentException("Unclosed :not( in selector: " + text);
                not.add(parse(text.substring(i + 5, close).trim()));
                i = close + 1;
            } else if (i == 0 && isNameChar(c)) {
                i = nameEnd(text, 0);
                type = text.substring(0, i);
            } else {
                throw new IllegalArgumentException("Unsupported selector: " + text);
            }
        }
        // The lists are copied so the record cannot change after parsing.
        return new Selector(type, List.copyOf(ids), List.copyOf(classes), List.copyOf(not));
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '-' || c == '_';
    }

    private static int nameEnd(String text, int from) {
        int end = from;
        while (end < text.length() && isNameChar(text.charAt(end))) {
            end++;
        }
        // A `#` or `.` with no name after it, or at the end of the text, throws here.
        if (end == from) throw new IllegalArgumentException("Missing name in selector: " + text);
        return end;
    }
}
