// Stand-in for the game's GPU API: the pixel formats of textures and colour targets.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM,
    RGBA16_FLOAT,
    RGBA32_FLOAT,
    DEPTH32_FLOAT
}
