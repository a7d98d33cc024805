/*
 * Evaluates a 2D cubic Bezier segment as a function of x: getPoint and getY take t as a fraction
 * of the horizontal span from p0 to p1, solve for the Bezier parameter whose x matches it, then
 * evaluate y there. getPoints instead samples the parametric curve directly for drawing. A handle
 * lying straight above or below its end point switches all three into a step mode that holds one
 * end's y. The four points are written and read by name through ValueIO, and copy duplicates them.
 */
package com.lowdragmc.lowdraglib2.math.curve;

import com.lowdragmc.lowdraglib2.math.Interpolations;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;

import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

import org.joml.Vector2f;
import org.joml.Vector2fc;

@EqualsAndHashCode
public class ExplicitCubicBezierCurve2 extends Curve<Vector2f> implements ValueIOSerializable {
    /**
     * p0 and p1 are the outer values handed to the Bezier evaluation and bound the x span; c0 and
     * c1 are the inner handles, whose x is measured against that span.
     */
    public Vector2fc p0;
    public Vector2fc c0;
    public Vector2fc c1;
    public Vector2fc p1;

    /**
     * Keeps the given vectors by reference; copy gives a curve with its own vectors.
     */
    public ExplicitCubicBezierCurve2(Vector2fc p0, Vector2fc c0, Vector2fc c1, Vector2fc p1) {
        this.p0 = p0;
        this.c0 = c0;
        this.c1 = c1;
        this.p1 = p1;
    }

    public ExplicitCubicBezierCurve2(ValueInput input) {
        deserialize(input);
    }

    private enum StepHold {
        NONE,
        LEFT,
        RIGHT
    }

    /**
     * A handle with the same x as its end point but a different y marks a step, and the first
     * handle is checked first. For example, p0 = (0, 0) with c0 = (0, 1) gives LEFT, holding p0's
     * y, while c0 = (0, -1) gives RIGHT; at the second handle the rule is mirrored, so c1 above p1
     * gives RIGHT.
     */
    private StepHold stepHold() {
        if (c0.x() == p0.x() && c0.y() != p0.y()) {
            return c0.y() > p0.y() ? StepHold.LEFT : StepHold.RIGHT;
        } else if (c1.x() == p1.x() && c1.y() != p1.y()) {
            return c1.y() > p1.y() ? StepHold.RIGHT : StepHold.LEFT;
        } else
            return StepHold.NONE;
    }

    public boolean isStep() {
        return stepHold() != StepHold.NONE;
    }

    /**
     * In step mode t maps straight to x and is not clamped, with y fixed at the held end;
     * otherwise NaN or t ≤ 0 returns a copy of p0 and t ≥ 1 a copy of p1.
     */
    @Override
    public Vector2f getPoint(float t) {
        var hold = stepHold();
        if (hold != StepHold.NONE) {
            return new Vector2f(p0.x() + t * (p1.x() - p0.x()),
                    hold == StepHold.LEFT ? p0.y() : p1.y());
        }
        if (Float.isNaN(t) || t <= 0.0f) {
            return new Vector2f(p0);
        }
        if (t >= 1.0f) {
            return new Vector2f(p1);
        }

        // A vertical or reversed span falls back to the end point.
        float spanX = p1.x() - p0.x();
        if (spanX <= 0.0f) {
            return new Vector2f(p1);
        }
        return new Vector2f(
                p0.x() + t * spanX,
                getY(t));
    }

    /**
     * Treats t as a fraction of the x span rather than as a Bezier parameter, using the same step
     * and range guards as getPoint.
     */
    public float getY(float t) {
        var stepHold = stepHold();
        if (stepHold != StepHold.NONE) {
            return stepHold == StepHold.LEFT ? p0.y() : p1.y();
        }
        if (Float.isNaN(t) || t <= 0.0f) {
            return p0.y();
        }
        if (t >= 1.0f) {
            return p1.y();
        }

        float spanX = p1.x() - p0.x();
        if (spanX <= 0.0f) {
            return p1.y();
        }

        double xt = t;
        // Handle x positions become span fractions clamped to [0, 1], so a handle past an end
        // point acts as if it sat on that end.
        double h0 = Math.clamp((double) (c0.x() - p0.x()) / spanX, 0.0, 1.0);
        double h1 = Math.clamp((double) (c1.x() - p0.x()) / spanX, 0.0, 1.0);
        // With handles at 1/3 and 2/3 the x polynomial reduces to x(s) = s, so the parameter is t
        // itself and the root search is skipped.
        if (!(Math.abs(h0 - 1.0 / 3.0) <= 1.0e-6 && Math.abs(h1 - 2.0 / 3.0) <= 1.0e-6)) {
            xt = solveParameterForX(h0, h1, t);
        }

        return (float) Interpolations.CubicBezier(xt, p0.y(), c0.y(), c1.y(), p1.y());
    }

    /**
     * Samples evenly in the Bezier parameter, not in x; size 3 evaluates at 0, 0.5 and 1.
     */
    @Override
    public List<Vector2f> getPoints(int size) {
        if (size < 2) {
            throw new IllegalArgumentException("size should be greater than 2.");
        }
        var hold = stepHold();
        // A step is always three points: LEFT turns at (p1.x, p0.y), holding the start value to
        // the end, and RIGHT at (p0.x, p1.y), jumping first.
        if (hold != StepHold.NONE) {
            var jump = hold == StepHold.LEFT ? new Vector2f(p1.x(), p0.y()) : new Vector2f(p0.x(), p1.y());
            var points = new ArrayList<Vector2f>(3);
            points.add(new Vector2f(p0));
            points.add(jump);
            points.add(new Vector2f(p1));
            return points;
        }
        float minX = Math.min(p0.x(), p1.x());
        float maxX = Math.max(p0.x(), p1.x());
        double c0x = Math.clamp(c0.x(), minX, maxX);
        double c1x = Math.clamp(c1.x(), minX, maxX);
        var points = new ArrayList<Vector2f>(size);
        for (var i = 0; i < size; i++) {
            double xt = i / (double) (size - 1);
            points.add(new Vector2f(
                    (float) Interpolations.CubicBezier(xt, p0.x(), c0x, c1x, p1.x()),
                    (float) Interpolations.CubicBezier(xt, p0.y(), c0.y(), c1.y(), p1.y())));
        }
        return points;
    }

    /**
     * Finds s where 3(1-s)^2 s h0 + 3(1-s) s^2 h1 + s^3 equals x, starting from s = x. Each pass
     * narrows [low, high] by the sign of the error and takes a Newton step. It bisects instead
     * when the derivative is near zero or the step leaves the bracket, and returns the last
     * estimate after 40 passes.
     */
    private static double solveParameterForX(double h0, double h1, double x) {
        // The handle x-coordinates are already clamped to the span. Initialize and
        // maintain a bracket in parameter space while applying Newton iterations.
        double low = 0.0;
        double high = 1.0;
        double t = x;
        double tolerance = Math.max(1.0e-7, 4.0 * Math.ulp(x));

        for (var iteration = 0; iteration < 40; iteration++) {
            double omt = 1.0 - t;
            double t2 = t * t;
            double error = 3.0 * omt * omt * t * h0 +
                    3.0 * omt * t2 * h1 +
                    t2 * t -
                    x;
            if (Math.abs(error) <= tolerance) {
                return t;
            }
            if (error < 0.0) {
                low = t;
            } else {
                high = t;
            }

            double derivative = 3.0 * (omt * omt * h0 +
                    2.0 * omt * t * (h1 - h0) +
                    t2 * (1.0 - h1));
            double nextT = derivative > 1.0e-12 ? t - error / derivative : Double.NaN;
            t = nextT > low && nextT < high ? nextT : 0.5 * (low + high);
        }
        return t;
    }

    @Override
    public void serialize(ValueOutput output) {
        output.store("p0", ExtraCodecs.VECTOR2F, p0);
        output.store("c0", ExtraCodecs.VECTOR2F, c0);
        output.store("c1", ExtraCodecs.VECTOR2F, c1);
        output.store("p1", ExtraCodecs.VECTOR2F, p1);
    }

    @Override
    public void deserialize(ValueInput input) {
        p0 = input.read("p0", ExtraCodecs.VECTOR2F).orElseGet(Vector2f::new);
        c0 = input.read("c0", ExtraCodecs.VECTOR2F).orElseGet(Vector2f::new);
        c1 = input.read("c1", ExtraCodecs.VECTOR2F).orElseGet(Vector2f::new);
        p1 = input.read("p1", ExtraCodecs.VECTOR2F).orElseGet(Vector2f::new);
    }

    /**
     * Each point is copied into a new Vector2f.
     */
    public ExplicitCubicBezierCurve2 copy() {
        return new ExplicitCubicBezierCurve2(
                new Vector2f(this.p0),
                new Vector2f(this.c0),
                new Vector2f(this.c1),
                new Vector2f(this.p1));
    }
}
