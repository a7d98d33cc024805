package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes the style of every element of a {@link ModularUI} from its global sheets, the local sheets
 * of the element's ancestors and itself, and the values set on the element.
 * <p>
 * The cascade: a higher {@link StyleOrigin#priority} wins first, then the higher selector
 * specificity, then the later declaration. A value set on the element outranks any rule at its
 * origin.
 */
public class StyleEngine {
    private final ModularUI modularUI;
    public final List<Stylesheet> globalSheets = new ArrayList<>();
    private final Map<UIElement, List<Stylesheet>> localSheets = new IdentityHashMap<>();

    public StyleEngine(ModularUI modularUI) {
        this.modularUI = modularUI;
    }

    public void addStylesheet(Stylesheet stylesheet) {
        globalSheets.add(stylesheet);
    }

    public void addStylesheets(Collection<Stylesheet> stylesheets) {
        globalSheets.addAll(stylesheets);
    }

    public void removeStylesheet(Stylesheet stylesheet) {
        globalSheets.remove(stylesheet);
    }

    /** Drops every global sheet; local sheets stay. */
    public void clearAllStylesheets() {
        globalSheets.clear();
    }

    /** Adds a sheet that applies to the owner and everything under it, as the tree is when styles are computed. */
    public void addLocalStylesheet(UIElement owner, Stylesheet stylesheet) {
        localSheets.computeIfAbsent(owner, o -> new ArrayList<>()).add(stylesheet);
    }

    public void removeLocalStylesheet(UIElement owner, Stylesheet stylesheet) {
        var sheets = localSheets.get(owner);
        if (sheets != null && sheets.remove(stylesheet) && sheets.isEmpty()) {
            localSheets.remove(owner);
        }
    }

    /** Recomputes the style of the whole tree. */
    public void calculateStyle() {
        calculateStyle(modularUI.ui.rootElement, globalSheets);
    }

    private void calculateStyle(UIElement element, List<Stylesheet> sheets) {
        var local = localSheets.get(element);
        if (local != null) {
            sheets = new ArrayList<>(sheets);
            sheets.addAll(local);
        }
        // per property: {priority, specificity} of the winner so far, and its value
        var ranks = new HashMap<Property<?>, int[]>();
        var values = new HashMap<Property<?>, Object>();
        for (var sheet : sheets) {
            for (var rule : sheet.rules) {
                if (!rule.selector().matches(element)) continue;
                int specificity = rule.selector().specificity();
                rule.declarations().forEach((property, value) ->
                        offer(ranks, values, property, value, sheet.getOrigin().priority, specificity));
            }
        }
        element.getStyleBag().getValues().forEach((property, byOrigin) -> byOrigin.forEach((origin, value) ->
                offer(ranks, values, property, value, origin.priority, Integer.MAX_VALUE)));
        element.getStyleBag().setComputed(values);
        for (var child : element.getChildren()) {
            calculateStyle(child, sheets);
        }
    }

    private static void offer(Map<Property<?>, int[]> ranks, Map<Property<?>, Object> values,
                              Property<?> property, Object value, int priority, int specificity) {
        var rank = ranks.get(property);
        if (rank == null || priority > rank[0] || (priority == rank[0] && specificity >= rank[1])) {
            ranks.put(property, new int[] {priority, specificity});
            values.put(property, value);
        }
    }
}
