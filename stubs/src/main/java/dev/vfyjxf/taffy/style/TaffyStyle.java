// Stand-in for the taffy layout library: the layout properties of one node.
package dev.vfyjxf.taffy.style;

public class TaffyStyle {
    public TaffyDimension width = TaffyDimension.AUTO;
    public TaffyDimension height = TaffyDimension.AUTO;
    public float paddingLeft;
    public float paddingRight;
    public float paddingTop;
    public float paddingBottom;
    /** The space between neighbouring children. */
    public float gap;
    public FlexDirection flexDirection = FlexDirection.ROW;
    /** The share of the container's space left along its direction that this node takes. */
    public float flexGrow;
    public TaffyPosition position = TaffyPosition.RELATIVE;
    /** Where an absolute node's box starts, from its parent's box. */
    public TaffyDimension left = TaffyDimension.AUTO;
    public TaffyDimension top = TaffyDimension.AUTO;
    /** Where an absolute node's box ends, from its parent's right edge, when no left inset is set. */
    public TaffyDimension right = TaffyDimension.AUTO;
    /** Where an absolute node's box ends, from its parent's bottom edge, when no top inset is set. */
    public TaffyDimension bottom = TaffyDimension.AUTO;
}
