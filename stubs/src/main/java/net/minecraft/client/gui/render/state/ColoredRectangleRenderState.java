// Stand-in for the game: a rectangle of one colour submitted to the GUI of one frame.
package net.minecraft.client.gui.render.state;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

public record ColoredRectangleRenderState(RenderPipeline pipeline, float x0, float y0, float x1, float y1, int color)
        implements GuiElementRenderState {
    @Override
    public void buildVertices(VertexConsumer consumer) {
        consumer.addVertex(x0, y0, 0).setColor(color);
        consumer.addVertex(x0, y1, 0).setColor(color);
        consumer.addVertex(x1, y1, 0).setColor(color);
        consumer.addVertex(x1, y0, 0).setColor(color);
    }
}
