// Stand-in for the game's GPU API: one colour target a pipeline writes: blending, format and channel mask.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public record ColorTargetState(BlendFunction blendFunction, GpuFormat format, int writeMask) {
}
