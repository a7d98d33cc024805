package com.lowdragmc.lowdraglib2.math;

/**
 * A colour whose channels, from 0 to 1, are multiplied by an intensity that may pass 1.
 */
public record HDRColor(float r, float g, float b, float a, float intensity) {
    public static HDRColor white() {
        return new HDRColor(1, 1, 1, 1, 1);
    }
}
