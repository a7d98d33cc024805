package com.lowdragmc.lowdraglib2.client.shader;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/** Render pipelines of the mod. */
public final class LDLibRenderPipelines {
    /**
     * Copies {@code InSampler} over the whole target with alpha set to one, without blending. Three vertices and
     * no vertex buffer: the vertex shader makes a triangle covering the target from the vertex index.
     */
    public static final RenderPipeline OPAQUE_SCREEN_COPY = RenderPipeline.builder()
            .withLocation(LDLib2.id("pipeline/opaque_screen_copy"))
            .withVertexShader(LDLib2.id("core/opaque_screen_copy"))
            .withFragmentShader(LDLib2.id("core/opaque_screen_copy"))
            .withSampler("InSampler")
            .withCull(false)
            .withVertexFormat(DefaultVertexFormat.EMPTY, VertexFormat.Mode.TRIANGLES)
            .build();

    private LDLibRenderPipelines() {}
}
