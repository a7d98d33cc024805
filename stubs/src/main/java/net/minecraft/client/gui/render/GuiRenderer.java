// Stand-in for the game: draws a frame's GUI elements in order into a colour and a depth view, one pass an element;
// the stand-in builds each element's vertices and opens its pass, and draws no pixel.
// The real game gets the mod's frame-capture hooks mixed in; the stand-in calls them plainly.
package net.minecraft.client.gui.render;

import com.lowdragmc.lowdraglib2.client.GameFrameCaptureHooks;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.OptionalInt;

import net.minecraft.client.gui.render.state.BlitRenderState;
import net.minecraft.client.gui.render.state.GuiRenderState;

public class GuiRenderer {
    public void render(GuiRenderState state, GpuTextureView color, GpuTextureView depth) {
        var encoder = RenderSystem.getDevice().createCommandEncoder();
        var elements = state.elements();
        for (int i = 0; i < elements.size(); i++) {
            GameFrameCaptureHooks.beforeElement(state, i, color, depth);
            var element = elements.get(i);
            var vertices = new BufferBuilder();
            element.buildVertices(vertices);
            try (var pass = encoder.createRenderPass(() -> "GUI", color, OptionalInt.empty())) {
                pass.setPipeline(element.pipeline());
                if (element instanceof BlitRenderState blit) {
                    pass.bindTexture("Sampler0", blit.texture(), blit.sampler());
                }
                pass.draw(0, vertices.vertexCount());
            }
        }
        GameFrameCaptureHooks.afterElements(color, depth);
    }
}
