package com.lowdragmc.lowdraglib2.gui.texture;

import com.lowdragmc.lowdraglib2.client.shader.LDLibRenderPipelines;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.IVertexConsumerExt;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.render.state.GuiElementRenderState;

import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * A rectangle drawn from its signed distance ({@link LDLibRenderPipelines#SDF_RECT}): corners rounded by their own
 * radii, a stroke of the border colour along the inside of its edge, and an anti-aliased fade one framebuffer pixel
 * wide just outside it. Colours are ARGB.
 */
public class SDFRectTexture implements IGuiTexture {
    private int color;
    private int borderColor;
    private final Vector4f radius = new Vector4f(0, 0, 0, 0);
    private float stroke;

    public static SDFRectTexture of(int color) {
        var texture = new SDFRectTexture();
        texture.color = color;
        return texture;
    }

    public SDFRectTexture setColor(int color) {
        this.color = color;
        return this;
    }

    /** Corner radii in GUI units: x top left, y top right, z bottom right, w bottom left. */
    public SDFRectTexture setRadius(Vector4f radius) {
        this.radius.set(radius);
        return this;
    }

    /** Width of the stroke in GUI units; none at 0. */
    public SDFRectTexture setStroke(float stroke) {
        this.stroke = stroke;
        return this;
    }

    public SDFRectTexture setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    @Override
    public void draw(GUIContext context, float x, float y, float width, float height) {
        context.submit(new RenderState(x, y, x + width, y + height, color, borderColor, new Vector4f(radius), stroke));
    }

    /** One drawn rect: the rectangle (x0, y0)-(x1, y1) in GUI units and what it is drawn with. */
    public record RenderState(float x0, float y0, float x1, float y1, int color, int borderColor, Vector4fc radius,
                              float stroke) implements GuiElementRenderState {
        /** How far the quad reaches past the rectangle, in GUI units, so the fade outside the edge has fragments. */
        static final float FADE_MARGIN = 1;

        @Override
        public RenderPipeline pipeline() {
            return LDLibRenderPipelines.SDF_RECT;
        }

        /** Each corner of the grown quad carries its place from the rectangle's centre and the rect's whole shape. */
        @Override
        public void buildVertices(VertexConsumer consumer) {
            float centerX = (x0 + x1) / 2;
            float centerY = (y0 + y1) / 2;
            float[][] corners = {{x0 - FADE_MARGIN, y0 - FADE_MARGIN}, {x0 - FADE_MARGIN, y1 + FADE_MARGIN},
                    {x1 + FADE_MARGIN, y1 + FADE_MARGIN}, {x1 + FADE_MARGIN, y0 - FADE_MARGIN}};
            for (var corner : corners) {
                consumer.addVertex(corner[0], corner[1], 0).setColor(color).setUv(corner[0] - centerX, corner[1] - centerY);
                var ext = (IVertexConsumerExt) consumer;
                ext.ldlib2$setElement(LDLibRenderPipelines.SDF_SHAPE, (x1 - x0) / 2, (y1 - y0) / 2, stroke);
                ext.ldlib2$setElement(LDLibRenderPipelines.SDF_RADIUS, radius.x(), radius.y(), radius.z(), radius.w());
                ext.ldlib2$setElement(LDLibRenderPipelines.SDF_BORDER_COLOR, (borderColor >> 16 & 0xFF) / 255f,
                        (borderColor >> 8 & 0xFF) / 255f, (borderColor & 0xFF) / 255f, (borderColor >>> 24) / 255f);
            }
        }
    }
}
