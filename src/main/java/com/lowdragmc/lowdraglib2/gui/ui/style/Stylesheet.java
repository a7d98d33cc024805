/*
 * Stylesheet holds rules that apply at one origin and reads them from stylesheet text. Parsing
 * cuts the text into `selector { ... }` blocks and splits each body on `;`. Property names are
 * looked up in the registry, values are parsed by their property, and the selector text is parsed
 * last.
 */
package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.Getter;

/**
 * Style rules that apply at one origin: a theme's at {@link StyleOrigin#STYLESHEET}, a user's at
 * {@link StyleOrigin#USER}.
 */
public class Stylesheet {
    public final List<StyleRule> rules;
    @Getter
    private final StyleOrigin origin;

    public Stylesheet(List<StyleRule> rules, StyleOrigin origin) {
        // Every other origin is rejected, so a sheet never ranks with those origins in the
        // cascade.
        if (origin != StyleOrigin.STYLESHEET && origin != StyleOrigin.USER) {
            throw new IllegalArgumentException("A stylesheet applies at the STYLESHEET or USER origin, not " + origin);
        }
        this.rules = List.copyOf(rules);
        this.origin = origin;
    }

    /** Reads rules of the form {@code selector { name: value; ... }} into a sheet at the stylesheet origin. */
    public static Stylesheet parse(String lss) {
        var rules = new ArrayList<StyleRule>();
        int i = 0;
        // Parsing stops once only whitespace is left after the last `}`.
        while (!lss.substring(i).isBlank()) {
            int open = lss.indexOf('{', i);
            int close = lss.indexOf('}', i);
            // A rule needs a `{` before the next `}`. Text with no `{`, or a `}` first, fails
            // here.
            if (open < 0 || close < open) throw new IllegalArgumentException("Expected `selector { ... }` at: " + lss.substring(i).trim());
            var declarations = new LinkedHashMap<Property<?>, Object>();
            for (var declaration : lss.substring(open + 1, close).split(";")) {
                // Blank parts, such as the one after a final `;`, are skipped.
                if (declaration.isBlank()) continue;
                int colon = declaration.indexOf(':');
                if (colon < 0) throw new IllegalArgumentException("Expected `name: value` in: " + declaration.trim());
                // An unknown property name throws, failing the whole sheet.
                var property = PropertyRegistry.get(declaration.substring(0, colon).trim());
                // A property declared twice in one block keeps its last value.
                declarations.put(property, property.parse(declaration.substring(colon + 1).trim()));
            }
            // The selector is the trimmed text between the end of the previous rule and `{`.
            rules.add(new StyleRule(Selector.parse(lss.substring(i, open).trim()), declarations));
            i = close + 1;
        }
        return new Stylesheet(rules, StyleOrigin.STYLESHEET);
    }
}
