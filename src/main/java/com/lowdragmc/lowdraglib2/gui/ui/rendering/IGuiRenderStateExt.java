package com.lowdragmc.lowdraglib2.gui.ui.rendering;

/**
 * Added to the game's GUI render state: where in this frame's GUI the game frame is copied for
 * {@link com.lowdragmc.lowdraglib2.client.GameFrameCapture}.
 */
public interface IGuiRenderStateExt {
    /** The game frame is copied under everything the GUI submits from now on. */
    void ldlib2$markFrameCaptureBoundary();

    /** The stratum marked this frame, or {@link Integer#MAX_VALUE} when none was marked. */
    int ldlib2$getFrameCaptureStratum();
}
