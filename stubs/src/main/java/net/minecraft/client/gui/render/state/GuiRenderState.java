// Stand-in for the game: the GUI elements submitted for one frame, in order; the stand-in renderer draws none.
// The real game gets the mod's IGuiRenderStateExt mixed in; the stand-in implements it plainly.
package net.minecraft.client.gui.render.state;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.IGuiRenderStateExt;

import java.util.ArrayList;
import java.util.List;

public class GuiRenderState implements IGuiRenderStateExt {
    private final List<GuiElementRenderState> elements = new ArrayList<>();
    private int frameCaptureStratum = Integer.MAX_VALUE;

    public void submitBlit(BlitRenderState blit) {
        elements.add(blit);
    }

    public void submitGuiElement(GuiElementRenderState element) {
        elements.add(element);
    }

    /** Every element submitted this frame, in order. */
    public List<GuiElementRenderState> elements() {
        return elements;
    }

    public List<BlitRenderState> blits() {
        return elements.stream().filter(BlitRenderState.class::isInstance).map(BlitRenderState.class::cast).toList();
    }

    /** Empties the state for the next frame. */
    public void reset() {
        elements.clear();
        frameCaptureStratum = Integer.MAX_VALUE;
    }

    /** The game frame is copied under every element submitted from now on. */
    @Override
    public void ldlib2$markFrameCaptureBoundary() {
        frameCaptureStratum = elements.size();
    }

    @Override
    public int ldlib2$getFrameCaptureStratum() {
        return frameCaptureStratum;
    }
}
