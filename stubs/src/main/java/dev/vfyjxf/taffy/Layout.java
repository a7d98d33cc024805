// Stand-in for the taffy layout library: a node's computed box, its position relative to its parent's box.
package dev.vfyjxf.taffy;

public record Layout(float x, float y, float width, float height) {
}
