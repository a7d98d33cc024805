package com.lowdragmc.lowdraglib2.math;

public final class Interpolations {
    private Interpolations() {}

    /**
     * The cubic Bezier polynomial with end values p0 and p1 and control values c0 and c1, at t.
     */
    public static double CubicBezier(double t, double p0, double c0, double c1, double p1) {
        double omt = 1.0 - t;
        return omt * omt * omt * p0 + 3.0 * omt * omt * t * c0 + 3.0 * omt * t * t * c1 + t * t * t * p1;
    }
}
