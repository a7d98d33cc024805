// Stand-in for the game's renderer: the one GPU device, its samplers and pipelines, the per-frame uniforms, the
// projection and model-view matrices that passes are drawn with, and the render thread.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.DynamicUniforms;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    @Nullable
    private static Thread renderThread;

    private RenderSystem() {}

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static Matrix4f getProjectionMatrix() {
        return PROJECTION;
    }

    public static void setProjectionMatrix(Matrix4fc projection) {
        PROJECTION.set(projection);
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return new CompiledRenderPipeline(pipeline);
    }

    /** Binds the projection and the other per-frame uniforms; the stand-in renderer keeps no uniform buffers to bind. */
    public static void bindDefaultUniforms(com.mojang.renderpearl.api.commands.RenderPass pass) {
    }

    /** The calling thread becomes the render thread; the client calls this as it starts. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("not on the render thread");
        }
    }
}
