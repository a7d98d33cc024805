// Stand-in for the game's renderer: one edge-clamped sampler per filter, for either GPU API.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.EnumMap;
import java.util.Map;

public class SamplerCache {
    private final Map<FilterMode, GpuSampler> clampToEdge = new EnumMap<>(FilterMode.class);
    private final Map<com.mojang.renderpearl.api.textures.FilterMode, com.mojang.renderpearl.api.textures.GpuSampler> clampToEdgeNew =
            new EnumMap<>(com.mojang.renderpearl.api.textures.FilterMode.class);

    public GpuSampler getClampToEdge(FilterMode filter) {
        return clampToEdge.computeIfAbsent(filter, GpuSampler::new);
    }

    public com.mojang.renderpearl.api.textures.GpuSampler getClampToEdge(com.mojang.renderpearl.api.textures.FilterMode filter) {
        return clampToEdgeNew.computeIfAbsent(filter, com.mojang.renderpearl.api.textures.GpuSampler::new);
    }
}
