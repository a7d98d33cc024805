// Stand-in for the game's GPU API: a sampler, clamped to the edge, with its filter.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter) {
}
