package com.lowdragmc.lowdraglib2.gui.editor.view;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import org.jetbrains.annotations.Nullable;

/**
 * Where a UI is run as the game would run it: shown as a {@link ModularUIPreview} is, and handed the presses, drags,
 * releases and keys that reach this element.
 */
public class SimulationCanvas extends ModularUIPreview {
    /** The UI running, or null while none is. */
    @Nullable
    public ModularUI getCanvasModularUI() {
        return getPreviewModularUI();
    }

    @Override
    protected boolean onMouseDown(float x, float y, int button) {
        var modularUI = getCanvasModularUI();
        if (modularUI == null) return false;
        focus();
        modularUI.mouseDown(x, y, button);
        return true;
    }

    @Override
    protected boolean onMouseDrag(float x, float y, int button) {
        var modularUI = getCanvasModularUI();
        return modularUI != null && modularUI.mouseDragged(x, y, button);
    }

    @Override
    protected boolean onMouseUp(float x, float y, int button) {
        var modularUI = getCanvasModularUI();
        return modularUI != null && modularUI.mouseUp(x, y, button);
    }

    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        var modularUI = getCanvasModularUI();
        return modularUI != null && modularUI.keyPressed(keyCode, scanCode, modifiers);
    }
}
