/*
 * Keeps a set of GPU textures for order-independent transparency, sized to one viewport, and runs
 * the passes that use them. A caller gets an instance from ensure, calls clear, draws transparent
 * geometry with the views from parameters, may call cullDepthBounds, then calls composite to blend
 * the result onto the scene color and depth. Instances own their textures and views until close.
 * The static cache of retargeted composite pipelines is shared by every instance.
 */
package com.lowdragmc.lowdraglib2.client.scene;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitRenderPassProvider;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * Owns the Scene OIT framebuffer targets and runs the order-independent transparency passes
 * (depth-bounds cull + composite).
 * <p>
 * Transparent geometry is drawn into the accumulate/transmittance/depth-bounds targets via the
 * {@link OitRenderPassProvider.Parameters} from {@link #parameters}; the result is then composited back
 * onto the scene color/depth.
 */
public final class SceneOitTargets implements AutoCloseable {
    /**
     * The first channel of the depth-bounds target starts at the most negative finite float and
     * the other channels at zero; accumulate and transmittance are cleared to all zeros.
     */
    private static final Vector4fc DEPTH_BOUNDS_CLEAR = new Vector4f(-Float.MAX_VALUE, 0, 0, 0);
    private static final Vector4fc ZERO = new Vector4f(0, 0, 0, 0);

    /**
     * Every target is written by clears and render passes and later sampled by the cull and
     * composite shaders, so all three usages are needed.
     */
    private static final int USAGE = GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT;

    /** Cache of vanilla composite pipelines retargeted to a given color format, keyed by format. */
    private static final Map<GpuFormat, RenderPipeline> COMPOSITES = new EnumMap<>(GpuFormat.class);

    /**
     * ensure compares these with the requested size to decide whether the instance can be reused.
     */
    private final int width;
    private final int height;

    private final GpuTexture depthBounds;
    private final GpuTexture depthBoundsCulled;
    private final GpuTexture accumulate;
    /**
     * The length comes from LevelRenderer.OIT_TRANSMITTANCE_TARGET_COUNT, and index i is bound as
     * the uniform "Coeff" + i in composite.
     */
    private final GpuTexture[] transmittance;
    private final GpuTextureView depthBoundsView;
    private final GpuTextureView depthBoundsCulledView;
    private final GpuTextureView accumulateView;
    private final GpuTextureView[] transmittanceViews;

    private SceneOitTargets(int width, int height) {
        this.width = width;
        this.height = height;
        this.transmittance = new GpuTexture[LevelRenderer.OIT_TRANSMITTANCE_TARGET_COUNT];
        this.transmittanceViews = new GpuTextureView[LevelRenderer.OIT_TRANSMITTANCE_TARGET_COUNT];

        GpuDevice device = RenderSystem.getDevice();
        // Depth bounds use 32-bit float channels, while accumulate and transmittance use 16-bit
        // float channels.
        this.depthBounds = device.createTexture(() -> "Scene OIT depth bounds", USAGE, GpuFormat.RGBA32_FLOAT, width, height, 1, 1);
        this.depthBoundsCulled = device.createTexture(() -> "Scene OIT depth bounds culled", USAGE, GpuFormat.RGBA32_FLOAT, width, height, 1, 1);
        this.accumulate = device.createTexture(() -> "Scene OIT accumulate", USAGE, GpuFormat.RGBA16_FLOAT, width, height, 1, 1);
        for (int i = 0; i < this.transmittance.length; i++) {
            this.transmittance[i] = device.createTexture(() -> "Scene OIT transmittance", USAGE, GpuFormat.RGBA16_FLOAT, width, height, 1, 1);
            this.transmittanceViews[i] = device.createTextureView(this.transmittance[i]);
        }
        // Each view covers its whole texture. The views are what the passes and parameters use, so
        // they live as long as the textures.
        this.depthBoundsView = device.createTextureView(this.depthBounds);
        this.depthBoundsCulledView = device.createTextureView(this.depthBoundsCulled);
        this.accumulateView = device.createTextureView(this.accumulate);
    }

    /** Returns a target set sized {@code width}x{@code height}, reusing {@code current} when the size matches. */
    public static SceneOitTargets ensure(@Nullable SceneOitTargets current, int width, int height) {
        // With current at 800x600, a request for 800x600 returns current unchanged. A request for
        // 1024x600 closes current and allocates a new set.
        if (current != null && current.width == width && current.height == height) {
            return current;
        }
        if (current != null) {
            // The old instance is closed before the new one is returned, so the caller must drop
            // every reference to it and to its views.
            current.close();
        }
        return new SceneOitTargets(width, height);
    }

    /** Clears the accumulate/transmittance/depth-bounds targets ahead of the transparent geometry pass. */
    public void clear() {
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // Only depth bounds, accumulate and transmittance are cleared. The culled target is
        // refilled by the blit in cullDepthBounds before it is read.
        encoder.clearColorTexture(this.depthBounds, DEPTH_BOUNDS_CLEAR);
        encoder.clearColorTexture(this.accumulate, ZERO);
        for (GpuTexture texture : this.transmittance) {
            encoder.clearColorTexture(texture, ZERO);
        }
    }

    /** Builds the OIT render-pass parameters for drawing transparent geometry into these targets. */
    public OitRenderPassProvider.Parameters parameters(GpuTextureView depth) {
        return new OitRenderPassProvider.Parameters(this.depthBoundsView, this.transmittanceViews, this.accumulateView, depth);
    }

    /**
     * Depth-bounds cull over the transparent geometry drawn by the OIT pass, then retargets {@code params} to
     * the culled depth bounds.
     */
    public void cullDepthBounds(GpuTextureView depth, OitRenderPassProvider.Parameters params) {
        GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        // The pass renders into the culled view with the scene depth attached, and neither
        // attachment is cleared.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Scene OIT cull depth bounds", this.depthBoundsCulledView, Optional.empty(), depth, OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            // The first three-vertex draw copies the unculled depth bounds into the culled target.
            // It must come before the cull draw, so that the culled target starts as a copy of the
            // unculled bounds.
            pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.BLIT_DEPTH_BOUNDS));
            pass.setUniform("InSampler", this.depthBoundsView, nearest);
            pass.draw(3, 1, 0, 0);
            // The cull pipeline reads the original depth bounds through DepthBoundsSampler while
            // it writes into the culled target.
            pass.setUniform("DepthBoundsSampler", this.depthBoundsView, nearest);
            pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.OIT_DEPTH_BOUNDS_CULL));
            pass.draw(3, 1, 0, 0);
        }
        // Later draws using params write to the culled target. The composite still samples the
        // unculled depthBoundsView.
        params.setDepthBoundsTargetView(this.depthBoundsCulledView);
    }

    /** Composites the accumulated OIT result back onto {@code color}/{@code depth}. */
    public void composite(GpuTextureView color, GpuTextureView depth) {
        GpuSampler nearest = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "Scene OIT composite", color, Optional.empty(), depth, OptionalDouble.empty())) {
            RenderSystem.bindDefaultUniforms(pass);
            // The accumulate view and each transmittance view are bound to names the composite
            // shader samples, together with the unculled depth bounds.
            pass.setUniform("Sampler0", this.accumulateView, nearest);
            for (int i = 0; i < this.transmittanceViews.length; i++) {
                pass.setUniform("Coeff" + i, this.transmittanceViews[i], nearest);
            }
            pass.setUniform("DepthBoundsSampler", this.depthBoundsView, nearest);
            // The pipeline is looked up by the format of the color attachment, so the color target
            // state of the pipeline matches the texture it draws into.
            pass.setPipeline(RenderSystem.getCompiledPipeline(compositeFor(color.texture().getFormat())));
            pass.draw(3, 1, 0, 0);
        }
    }

    /** Returns the vanilla OIT composite retargeted to {@code format}, or the vanilla pipeline when it already matches. */
    private static RenderPipeline compositeFor(GpuFormat format) {
        RenderPipeline vanilla = RenderPipelines.OIT_COMPOSITE;
        ColorTargetState target = vanilla.getColorTargetStates().getFirst();
        // The vanilla pipeline is used as is when its first color target has no state or already
        // has the requested format.
        if (target == null || target.format() == format) {
            return vanilla;
        }
        // Each other format is built once and cached. It keeps the blend function and write mask
        // of the vanilla pipeline and only swaps the format. For example, RGBA16_FLOAT gets the
        // location ldlib2:pipeline/scene_oit_composite_rgba16_float.
        return COMPOSITES.computeIfAbsent(format, f -> vanilla.toBuilder()
                .withLocation(Identifier.fromNamespaceAndPath("ldlib2", "pipeline/scene_oit_composite_" + f.name().toLowerCase()))
                .withColorTargetState(0, new ColorTargetState(target.blendFunction(), f, target.writeMask()))
                .build());
    }

    public GpuTextureView accumulate() {
        return this.accumulateView;
    }

    public GpuTextureView depthBounds() {
        return this.depthBoundsView;
    }

    /**
     * Returns a shallow copy of the array, so callers cannot replace entries, but the views
     * themselves are shared and stay owned by this instance.
     */
    public GpuTextureView[] transmittance() {
        return this.transmittanceViews.clone();
    }

    @Override
    public void close() {
        // All views are closed first, and then the textures they view.
        this.depthBoundsView.close();
        this.depthBoundsCulledView.close();
        this.accumulateView.close();
        for (GpuTextureView view : this.transmittanceViews) {
            view.close();
        }
        this.depthBounds.close();
        this.depthBoundsCulled.close();
        this.accumulate.close();
        for (GpuTexture texture : this.transmittance) {
            texture.close();
        }
    }
}
