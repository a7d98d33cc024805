// Stand-in for the game: the pipelines the game defines, of the older renderer and of the newer GPU API.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    /**
     * These GUI pipelines carry only a location and, for the textured one, a sampler; the game's
     * also set shaders, a vertex format and blending.
     */
    public static final RenderPipeline GUI = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui"))
            .build();
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .withSampler("Sampler0")
            .build();
    public static final com.mojang.renderpearl.api.pipeline.RenderPipeline SOLID_TERRAIN =
            pipeline(null, GpuFormat.RGBA8_UNORM);
    public static final com.mojang.renderpearl.api.pipeline.RenderPipeline TRANSLUCENT_TERRAIN =
            pipeline(BlendFunction.TRANSLUCENT, GpuFormat.RGBA16_FLOAT);
    public static final com.mojang.renderpearl.api.pipeline.RenderPipeline BLIT_DEPTH_BOUNDS =
            pipeline(null, GpuFormat.RGBA32_FLOAT);
    public static final com.mojang.renderpearl.api.pipeline.RenderPipeline OIT_DEPTH_BOUNDS_CULL =
            pipeline(null, GpuFormat.RGBA32_FLOAT);
    public static final com.mojang.renderpearl.api.pipeline.RenderPipeline OIT_COMPOSITE =
            pipeline(BlendFunction.TRANSLUCENT, GpuFormat.RGBA8_UNORM);

    private RenderPipelines() {}

    private static com.mojang.renderpearl.api.pipeline.RenderPipeline pipeline(BlendFunction blend, GpuFormat format) {
        return new com.mojang.renderpearl.api.pipeline.RenderPipeline(List.of(new ColorTargetState(blend, format, 0xF)));
    }
}
