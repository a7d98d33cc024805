package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.elements.Scene;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.capture.FrameCapture;

import net.minecraft.client.Minecraft;

/**
 * Samples of what a scene shows on the screen, and how two samples or a sample and a colour differ.
 */
final class ScenePixels {
    /** The share of the scene's box, in each direction, that the centre sample covers. */
    private static final float CENTRE = 0.25f;

    private ScenePixels() {}

    /** The ARGB pixels of the middle of the scene's box on the frame shown, row by row. */
    static int[] centre(Scene scene) {
        var bounds = ElementBounds.of(scene);
        int scale = Minecraft.getInstance().getWindow().getGuiScale();
        int width = Math.max(1, Math.round(bounds.width() * CENTRE * scale));
        int height = Math.max(1, Math.round(bounds.height() * CENTRE * scale));
        int left = Math.round(bounds.centerX() * scale) - width / 2;
        int top = Math.round(bounds.centerY() * scale) - height / 2;
        var image = FrameCapture.grab();
        try {
            var pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = image.getPixel(left + x, top + y);
                }
            }
            return pixels;
        } finally {
            FrameCapture.closeQuietly(image);
        }
    }

    /** The share of the pixels that are not the colour. */
    static float notColour(int[] pixels, int colour) {
        int other = 0;
        for (int pixel : pixels) {
            if (pixel != colour) other++;
        }
        return other / (float) pixels.length;
    }

    /** The share of the pixels that differ between two samples of one region. */
    static float changed(int[] before, int[] after) {
        int changed = 0;
        for (int i = 0; i < before.length; i++) {
            if (before[i] != after[i]) changed++;
        }
        return changed / (float) before.length;
    }
}
