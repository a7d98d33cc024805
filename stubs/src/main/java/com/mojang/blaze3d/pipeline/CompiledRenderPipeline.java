// Stand-in for the game's renderer: the outcome of preparing a pipeline's shaders on the device.
package com.mojang.blaze3d.pipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline, boolean isValid) {
}
