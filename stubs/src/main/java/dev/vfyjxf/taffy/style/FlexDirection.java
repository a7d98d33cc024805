// Stand-in for the taffy layout library: the main axis of a flex container.
package dev.vfyjxf.taffy.style;

public enum FlexDirection {
    ROW,
    COLUMN
}
