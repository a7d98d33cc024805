// Stand-in for the game: one element of a frame's GUI, drawn with its pipeline from the vertices it builds.
package net.minecraft.client.gui.render.state;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface GuiElementRenderState {
    RenderPipeline pipeline();

    void buildVertices(VertexConsumer consumer);
}
