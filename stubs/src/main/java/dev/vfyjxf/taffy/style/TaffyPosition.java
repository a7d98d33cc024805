// Stand-in for the taffy layout library: whether a node takes part in its parent's flow or is placed by its insets.
package dev.vfyjxf.taffy.style;

public enum TaffyPosition {
    RELATIVE,
    ABSOLUTE
}
