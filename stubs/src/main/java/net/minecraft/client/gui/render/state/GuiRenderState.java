// Stand-in for the game: the GUI elements submitted for one frame, in order; the stand-in renderer draws none.
// The real game gets the mod's IGuiRenderStateExt mixed in; the stand-in implements it plainly.
package net.minecraft.client.gui.render.state;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.IGuiRenderStateExt;

import java.util.ArrayList;
import java.util.List;

public class GuiRenderState implements IGuiRenderStateExt {
    private final List<BlitRenderState> blits = new ArrayList<>();
    private int frameCaptureStratum = Integer.MAX_VALUE;

    public void submitBlit(BlitRenderState blit) {
        blits.add(blit);
    }

    public List<BlitRenderState> blits() {
        return blits;
    }

    /** Empties the state for the next frame. */
    public void reset() {
        blits.clear();
        frameCaptureStratum = Integer.MAX_VALUE;
    }

    /** The game frame is copied under every element submitted from now on. */
    @Override
    public void ldlib2$markFrameCaptureBoundary() {
        frameCaptureStratum = blits.size();
    }

    @Override
    public int ldlib2$getFrameCaptureStratum() {
        return frameCaptureStratum;
    }
}
