// Stand-in for the taffy layout library: a tree of nodes laid out as flex containers, for the properties TaffyStyle has.
package dev.vfyjxf.taffy;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import dev.vfyjxf.taffy.style.TaffyStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Children are placed one after another along the container's direction, inside its padding and
 * separated by its gap, from the start; an auto size across that direction stretches to the
 * container's content box, and an auto size along it is what the node's own children need, or, for a
 * leaf with a measure, what it measures at the width it is laid out at (across a row, at the width the row offers). Space left along the direction goes to the children that
 * grow, by their share. An absolute node is left out of the flow and placed at its insets from its
 * parent's box, at its own size.
 */
public class TaffyTree {
    private final List<TaffyStyle> styles = new ArrayList<>();
    private final List<int[]> children = new ArrayList<>();
    private final List<Layout> layouts = new ArrayList<>();
    private final Map<Integer, Measure> measures = new HashMap<>();

    /** The size of a leaf's content, such as a text's. */
    @FunctionalInterface
    public interface Measure {
        /** {width, height}, for a content box {@code width} wide. */
        float[] measure(float width);
    }

    public int newNode(TaffyStyle style, int... children) {
        styles.add(style);
        this.children.add(children);
        layouts.add(null);
        return styles.size() - 1;
    }

    public void setMeasure(int node, Measure measure) {
        measures.put(node, measure);
    }

    public void computeLayout(int root, float availableWidth, float availableHeight) {
        var style = styles.get(root);
        place(root, 0, 0, style.width.resolveOr(availableWidth, availableWidth), style.height.resolveOr(availableHeight, availableHeight));
    }

    public Layout getLayout(int node) {
        return layouts.get(node);
    }

    private void place(int node, float x, float y, float width, float height) {
        layouts.set(node, new Layout(x, y, width, height));
        var style = styles.get(node);
        boolean row = style.flexDirection == FlexDirection.ROW;
        float innerWidth = width - style.paddingLeft - style.paddingRight;
        float innerHeight = height - style.paddingTop - style.paddingBottom;
        float main = row ? style.paddingLeft : style.paddingTop;
        var nodes = children.get(node);
        float[] widths = new float[nodes.length];
        float[] heights = new float[nodes.length];
        float free = (row ? innerWidth : innerHeight) + style.gap;
        float grow = 0;
        for (int i = 0; i < nodes.length; i++) {
            var childStyle = styles.get(nodes[i]);
            widths[i] = childStyle.width.resolveOr(innerWidth, row || childStyle.position == TaffyPosition.ABSOLUTE ? intrinsic(nodes[i], true, innerWidth) : innerWidth);
            heights[i] = childStyle.height.resolveOr(innerHeight, row && childStyle.position != TaffyPosition.ABSOLUTE ? innerHeight : intrinsic(nodes[i], false, widths[i]));
            if (childStyle.position == TaffyPosition.ABSOLUTE) {
                float left = childStyle.left.isAuto() ? width - childStyle.right.resolveOr(width, width) - widths[i] : childStyle.left.resolveOr(width, 0);
                float top = childStyle.top.isAuto() ? height - childStyle.bottom.resolveOr(height, height) - heights[i] : childStyle.top.resolveOr(height, 0);
                place(nodes[i], left, top, widths[i], heights[i]);
                continue;
            }
            free -= (row ? widths[i] : heights[i]) + style.gap;
            grow += childStyle.flexGrow;
        }
        for (int i = 0; i < nodes.length; i++) {
            var childStyle = styles.get(nodes[i]);
            if (childStyle.position == TaffyPosition.ABSOLUTE) continue;
            float extra = grow > 0 && free > 0 ? free * childStyle.flexGrow / grow : 0;
            if (row) {
                place(nodes[i], main, style.paddingTop, widths[i] + extra, heights[i]);
                main += widths[i] + extra + style.gap;
            } else {
                place(nodes[i], style.paddingLeft, main, widths[i], heights[i] + extra);
                main += heights[i] + extra + style.gap;
            }
        }
    }

    /** The size an auto-sized node {@code width} wide takes along one axis: its padding and what its children need there. */
    private float intrinsic(int node, boolean horizontal, float width) {
        var style = styles.get(node);
        boolean along = (style.flexDirection == FlexDirection.ROW) == horizontal;
        var measure = measures.get(node);
        var nodes = children.get(node);
        float innerWidth = width - style.paddingLeft - style.paddingRight;
        float content = measure != null ? measure.measure(innerWidth)[horizontal ? 0 : 1]
                : along && nodes.length > 1 ? style.gap * (nodes.length - 1) : 0;
        for (int child : nodes) {
            if (styles.get(child).position == TaffyPosition.ABSOLUTE) continue;
            var size = horizontal ? styles.get(child).width : styles.get(child).height;
            float childSize = size.isLength() ? size.getValue() : intrinsic(child, horizontal, styles.get(child).width.resolveOr(innerWidth, innerWidth));
            content = along ? content + childSize : Math.max(content, childSize);
        }
        return content + (horizontal ? style.paddingLeft + style.paddingRight : style.paddingTop + style.paddingBottom);
    }
}
