// Stand-in for the game: the GUI elements and texts submitted for one frame, in order, each with the clip area in force
// (the last one pushed and not yet popped); the stand-in renderer draws none.
// The real game gets the mod's IGuiRenderStateExt mixed in; the stand-in implements it plainly.
package net.minecraft.client.gui.render.state;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.IGuiRenderStateExt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;

public class GuiRenderState implements IGuiRenderStateExt {
    private final List<GuiElementRenderState> elements = new ArrayList<>();
    private final List<Vector4f> elementClips = new ArrayList<>();
    private final List<GuiTextRenderState> texts = new ArrayList<>();
    private final Deque<Vector4f> clips = new ArrayDeque<>();
    private int frameCaptureStratum = Integer.MAX_VALUE;

    public void submitBlit(BlitRenderState blit) {
        submitGuiElement(blit);
    }

    public void submitGuiElement(GuiElementRenderState element) {
        elements.add(element);
        elementClips.add(clip());
    }

    public void submitText(GuiTextRenderState text) {
        texts.add(text);
    }

    /** Clips what is submitted from now on to the area, (left, top, right, bottom), until it is popped. */
    public void pushClip(Vector4f area) {
        clips.push(area);
    }

    public void popClip() {
        clips.pop();
    }

    /** The clip area in force, or null when none is. */
    @Nullable
    public Vector4f clip() {
        return clips.peek();
    }

    /** Every element submitted this frame, in order. */
    public List<GuiElementRenderState> elements() {
        return elements;
    }

    /** The clip area in force when each element was submitted, in the order of {@link #elements()}; null where none was. */
    public List<Vector4f> elementClips() {
        return elementClips;
    }

    /** Every text submitted this frame, in order. */
    public List<GuiTextRenderState> texts() {
        return texts;
    }

    public List<BlitRenderState> blits() {
        return elements.stream().filter(BlitRenderState.class::isInstance).map(BlitRenderState.class::cast).toList();
    }

    /** Empties the state for the next frame. */
    public void reset() {
        elements.clear();
        elementClips.clear();
        texts.clear();
        clips.clear();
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
