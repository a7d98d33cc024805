// Stand-in for the game's GPU API: a pipeline made ready for passes; the stand-in compiles no shaders.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline) {
}
