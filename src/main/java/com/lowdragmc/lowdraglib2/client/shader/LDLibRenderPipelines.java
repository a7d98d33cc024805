package com.lowdragmc.lowdraglib2.client.shader;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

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

    /** An SDF rect's half width, half height and stroke, in GUI units (ids past the game's own elements). */
    public static final VertexFormatElement SDF_SHAPE =
            VertexFormatElement.register(20, 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 3);
    /** Its corner radii: top left, top right, bottom right, bottom left. */
    public static final VertexFormatElement SDF_RADIUS =
            VertexFormatElement.register(21, 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 4);
    /** Its stroke's colour, RGBA from 0 to 1. */
    public static final VertexFormatElement SDF_BORDER_COLOR =
            VertexFormatElement.register(22, 0, VertexFormatElement.Type.FLOAT, VertexFormatElement.Usage.GENERIC, 4);

    /** A GUI quad with its fill colour, its place from the rect's centre as UV0, and the rect's shape. */
    public static final VertexFormat SDF_RECT_FORMAT = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("Color", VertexFormatElement.COLOR)
            .add("UV0", VertexFormatElement.UV0)
            .add("Shape", SDF_SHAPE)
            .add("Radius", SDF_RADIUS)
            .add("BorderColor", SDF_BORDER_COLOR)
            .build();

    /** Draws a GUI rect from its signed distance, blended over what is below it. */
    public static final RenderPipeline SDF_RECT = RenderPipeline.builder()
            .withLocation(LDLib2.id("pipeline/sdf_rect"))
            .withVertexShader(LDLib2.id("core/sdf_rect"))
            .withFragmentShader(LDLib2.id("core/sdf_rect"))
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withVertexFormat(SDF_RECT_FORMAT, VertexFormat.Mode.QUADS)
            .build();

    private LDLibRenderPipelines() {}
}
