package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.TestContext;

import org.joml.Vector2f;

/**
 * Points on a graph view's canvas, on the screen.
 */
final class CanvasPoints {
    private CanvasPoints() {}

    /** The first point of a grid over the canvas where a press lands on the canvas itself, off every node and panel. */
    static Vector2f emptySpot(TestContext ctx, GraphView view) {
        var canvas = view.graphView;
        var bounds = ElementBounds.of(canvas);
        for (float y = bounds.y() + 8; y < bounds.bottom(); y += 16) {
            for (float x = bounds.x() + 8; x < bounds.right(); x += 16) {
                if (ctx.requireUI().hitTestAtScreen(x, y) == canvas) return new Vector2f(x, y);
            }
        }
        throw new IllegalStateException("no empty spot on the canvas");
    }
}
