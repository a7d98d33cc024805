// Stand-in for the game: the layers a section's blocks are drawn in, each with its pipeline.
package net.minecraft.client.renderer.chunk;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

public enum ChunkSectionLayer {
    SOLID(RenderPipelines.SOLID_TERRAIN),
    TRANSLUCENT(RenderPipelines.TRANSLUCENT_TERRAIN);

    private final RenderPipeline pipeline;

    ChunkSectionLayer(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public RenderPipeline getPipeline() {
        return pipeline;
    }
}
