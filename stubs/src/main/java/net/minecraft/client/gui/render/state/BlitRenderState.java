// Stand-in for the game: a textured quad submitted to the GUI of one frame.
package net.minecraft.client.gui.render.state;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public record BlitRenderState(RenderPipeline pipeline, GpuTextureView texture, GpuSampler sampler,
                              float x0, float y0, float x1, float y1,
                              float u0, float v0, float u1, float v1, int color) {
}
