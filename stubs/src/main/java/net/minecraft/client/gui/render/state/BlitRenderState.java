// Stand-in for the game: a textured quad submitted to the GUI of one frame.
package net.minecraft.client.gui.render.state;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexConsumer;

public record BlitRenderState(RenderPipeline pipeline, GpuTextureView texture, GpuSampler sampler,
                              float x0, float y0, float x1, float y1,
                              float u0, float v0, float u1, float v1, int color) implements GuiElementRenderState {
    @Override
    public void buildVertices(VertexConsumer consumer) {
        // Unlike the game's, which transforms each corner by the element's pose, this stub writes
        // the corners as given.
        consumer.addVertex(x0, y0, 0).setUv(u0, v0).setColor(color);
        consumer.addVertex(x0, y1, 0).setUv(u0, v1).setColor(color);
        consumer.addVertex(x1, y1, 0).setUv(u1, v1).setColor(color);
        consumer.addVertex(x1, y0, 0).setUv(u1, v0).setColor(color);
    }
}
