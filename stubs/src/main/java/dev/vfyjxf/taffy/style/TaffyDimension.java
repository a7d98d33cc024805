// Stand-in for the taffy layout library: a size given as a length, a fraction of the parent's, or auto.
package dev.vfyjxf.taffy.style;

public final class TaffyDimension {
    public static final TaffyDimension AUTO = new TaffyDimension(Float.NaN, false);

    private final float value;
    private final boolean percent;

    private TaffyDimension(float value, boolean percent) {
        this.value = value;
        this.percent = percent;
    }

    public static TaffyDimension length(float value) {
        return new TaffyDimension(value, false);
    }

    /** A fraction of the parent's content size: 1 is all of it. */
    public static TaffyDimension percent(float fraction) {
        return new TaffyDimension(fraction, true);
    }

    public boolean isLength() {
        return !percent && !isAuto();
    }

    public boolean isPercent() {
        return percent;
    }

    public boolean isAuto() {
        return Float.isNaN(value);
    }

    public float getValue() {
        return value;
    }

    /** The size in a parent of the given content size, or {@code auto} when this is auto. */
    public float resolveOr(float parent, float auto) {
        return isAuto() ? auto : percent ? value * parent : value;
    }
}
