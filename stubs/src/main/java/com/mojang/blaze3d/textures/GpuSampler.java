// Stand-in for the game's renderer: a sampler, clamped to the edge, with its filter.
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter) {
}
