package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.mojang.blaze3d.platform.NativeImage;

/**
 * The check that scene scenarios share to tell whether anything was drawn over an element.
 */
final class SceneCompileCancelScenario {
    private SceneCompileCancelScenario() {}

    /** Whether every pixel of the image inside the element's box, at the GUI scale, has one colour. */
    static boolean isRegionUniform(NativeImage image, UIElement element, int guiScale) {
        var bounds = ElementBounds.of(element);
        int left = Math.round(bounds.x() * guiScale);
        int top = Math.round(bounds.y() * guiScale);
        int right = Math.round(bounds.right() * guiScale);
        int bottom = Math.round(bounds.bottom() * guiScale);
        int first = image.getPixel(left, top);
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (image.getPixel(x, y) != first) return false;
            }
        }
        return true;
    }
}
