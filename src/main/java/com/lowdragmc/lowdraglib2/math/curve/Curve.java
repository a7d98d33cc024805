package com.lowdragmc.lowdraglib2.math.curve;

import java.util.List;

/**
 * A curve over t in [0, 1].
 */
public abstract class Curve<T> {
    public abstract T getPoint(float t);

    /**
     * Samples the curve at size points, the first at its start and the last at its end.
     */
    public abstract List<T> getPoints(int size);
}
