package com.lowdragmc.lowdraglib2.math.curve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.RegistryAccess;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.joml.Vector2f;
import org.junit.jupiter.api.Test;

class ExplicitCubicBezierCurve2Test {
    @Test
    void pointsOnSmoothAndStepCurvesAndTheirStoredCopies() {
        // Handles at a third and two thirds of the span give x(t) = t.
        var smooth = new ExplicitCubicBezierCurve2(new Vector2f(0, 0), new Vector2f(1, 0), new Vector2f(2, 3), new Vector2f(3, 3));
        assertEquals(new Vector2f(1.5f, 1.5f), smooth.getPoint(0.5f));
        assertEquals(new Vector2f(0, 0), smooth.getPoint(Float.NaN));
        var points = smooth.getPoints(5);
        assertEquals(new Vector2f(0, 0), points.getFirst());
        assertEquals(new Vector2f(3, 3), points.getLast());

        // c0 straight above p0 holds p0.y across the span.
        var step = new ExplicitCubicBezierCurve2(new Vector2f(0, 1), new Vector2f(0, 2), new Vector2f(2, 5), new Vector2f(4, 5));
        assertTrue(step.isStep());
        assertEquals(new Vector2f(2, 1), step.getPoint(0.5f));
        assertEquals(3, step.getPoints(10).size());

        for (var curve : new ExplicitCubicBezierCurve2[] {smooth, step}) {
            var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, RegistryAccess.EMPTY);
            curve.serialize(output);
            var read = new ExplicitCubicBezierCurve2(TagValueInput.create(ProblemReporter.DISCARDING, RegistryAccess.EMPTY, output.buildResult()));
            assertEquals(curve, read);
        }
    }

    @Test
    void yFollowsTheSpanFractionWhenHandlesSkewX() {
        // Handles bunched at the start: x runs ahead of the parameter, so y at half the span is
        // found by solving for x, not by evaluating at t = 0.5.
        var curve = new ExplicitCubicBezierCurve2(new Vector2f(0, 0), new Vector2f(0.5f, 0), new Vector2f(1, 1), new Vector2f(10, 1));
        float y = curve.getY(0.5f);
        float x = curve.getPoint(0.5f).x;
        assertEquals(5f, x, 1e-5f);
        var sample = curve.getPoints(1001);
        var nearest = sample.stream().min((a, b) -> Float.compare(Math.abs(a.x - 5f), Math.abs(b.x - 5f))).orElseThrow();
        assertEquals(nearest.y, y, 2e-3f);
    }
}
