// Stand-in for the game's renderer: the pixel formats of render targets.
package com.mojang.blaze3d;

public enum GpuFormat {
    RGBA8_UNORM,
    DEPTH32_FLOAT
}
