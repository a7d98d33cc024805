/*
 * Checks that VisualLayerRenderTarget can borrow the color and depth views of another
 * TextureTarget through bind. Destroying the layer leaves those borrowed textures open. unbind
 * clears the views but keeps the size, and a later createBuffers only resizes the layer without
 * giving it textures of its own.
 */
package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.TextureTarget;

import org.junit.jupiter.api.Test;

class VisualLayerRenderTargetTest {
    @Test
    void bindLendsAnotherTargetsAttachmentsAndUnbindDropsThemKeepingTheSize() {
        // A 64 by 32 scene whose color and depth views are lent to the layer.
        var scene = new TextureTarget("scene", 64, 32, true, GpuFormat.RGBA8_UNORM);
        var color = scene.getColorTextureView();
        var depth = scene.getDepthTextureView();
        var layer = new VisualLayerRenderTarget();

        // bind receives each view together with its texture, plus the size, which matches the
        // scene's 64 by 32.
        layer.bind(color, color.texture(), depth, depth.texture(), 64, 32);
        assertSame(color, layer.getColorTextureView());
        assertSame(depth, layer.getDepthTextureView());
        assertEquals(64, layer.width);
        assertEquals(32, layer.height);

        // The attachments are borrowed: destroying the layer leaves them to their owner.
        layer.destroyBuffers();
        assertFalse(color.isClosed());
        assertFalse(depth.texture().isClosed());

        // After unbind both views read null, but width (and height) keep the bound 64 by 32.
        layer.unbind();
        assertNull(layer.getColorTextureView());
        assertNull(layer.getDepthTextureView());
        assertEquals(64, layer.width);

        // Called after unbind, createBuffers sets the size to 100 by 50 but still leaves the color
        // view null.
        layer.createBuffers(100, 50);
        assertEquals(100, layer.width);
        assertEquals(50, layer.height);
        assertNull(layer.getColorTextureView(), "no textures of its own");
    }
}
