/*
 * Checks that UI text reaches the shared GUI render state with the expected font, position and
 * clip rectangle. Each test builds an element tree, mounts it with show, then captures one frame's
 * text draws with frame. show has to run first, because it installs the screen and lays it out at
 * 200 by 100. frame resets the render state before drawing, so the returned list holds only that
 * frame's texts. The tests cover clipping by nested hidden-overflow parents, a label that rolls
 * while hovered, the height of wrapped text, and tooltips.
 */
package com.lowdragmc.lowdraglib2.gui.ui.rendering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Selector;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;
import com.lowdragmc.lowdraglib2.gui.ui.utils.UIElementProvider;

import java.util.List;

import dev.vfyjxf.taffy.style.FlexDirection;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.state.GuiTextRenderState;
import net.minecraft.network.chat.Component;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;

class TextDrawTest {
    /**
     * Long enough to overflow every box it is put in, so there is always something to clip or
     * roll.
     */
    private static final String LONG = "a text far too long for the box it is shown in";

    /**
     * Stretches the root over the whole screen as a column, so its children stack from the top. It
     * wraps the root in a ModularUI and a screen, installs that screen, and lays it out at 200 by
     * 100. The returned screen is what frame and the pointer events work on.
     */
    private static ModularUIScreen show(Minecraft minecraft, UIElement root) {
        root.layout(l -> l.widthPercent(100).heightPercent(100).flexDirection(FlexDirection.COLUMN));
        var screen = new ModularUIScreen(new ModularUI(UI.of(root), null));
        minecraft.setScreen(screen);
        screen.init(200, 100);
        return screen;
    }

    /**
     * The reset comes first because the render state is shared across frames; without it, texts
     * from earlier renders would pile up and the index-based reads (getFirst, get(2)) would pick
     * up stale entries.
     */
    private static List<GuiTextRenderState> frame(Minecraft minecraft, ModularUIScreen screen) {
        var state = minecraft.gameRenderer.gameRenderState().guiRenderState;
        state.reset();
        screen.render();
        return state.texts();
    }

    /**
     * Outer spans x 5 to 65 after its translation. Inner sits at outer's origin with a 10 padding,
     * so the label stretches from 15 to 75. The clip's right edge is therefore the smaller of 75
     * and 65, which is 65. The line's y offset of 10 is (29 - 9) / 2, using the 9-unit line height
     * shown by the wrapped-text test.
     */
    @Test
    void textsAreDrawnInTheirFontPlacedInTheirBoxAndClippedToEveryHiddenOverflowAroundThem() {
        var minecraft = new Minecraft();
        var label = new Label().setText(LONG);
        label.textStyle(style -> style.textAlignVertical(Vertical.CENTER).font(LDLibFonts.JETBRAINS_MONO_BOLD));
        label.layout(l -> l.height(29)).style(s -> s.backgroundTexture(new ColorRectTexture(-1)));
        var inner = new UIElement().addChild(label).setOverflowVisible(false);
        inner.layout(l -> l.width(80).height(40).paddingAll(10));
        var outer = new UIElement().addChild(inner).setOverflowVisible(false);
        outer.layout(l -> l.width(60).height(60)).transform(t -> t.pivot(0, 0).translate(5, 0));
        var field = new TextField().setText("typed");
        var root = new UIElement().addChildren(outer, field);
        var screen = show(minecraft, root);
        // Focus is given only after show has mounted the field. A focused field also draws its
        // cursor, which becomes the second drawn element after the label's background.
        field.focus();

        var texts = frame(minecraft, screen);
        // The label's line sits in the middle of its 29 units, cut at the label and at both parents: the outer one is
        // the narrower, the inner one's padding the nearer.
        var box = label.getDrawnBox();
        assertEquals(new GuiTextRenderState(LDLibFonts.JETBRAINS_MONO_BOLD, LONG, box.x, box.y + 10, 1,
                new Vector4f(box.x, box.y, 65, box.w)), texts.getFirst());
        // Its background is clipped by its parents alone.
        var state = minecraft.gameRenderer.gameRenderState().guiRenderState;
        // Outer's box is (5,0)-(65,60) and inner's is (5,0)-(85,40); their intersection is
        // (5,0)-(65,40).
        assertEquals(new Vector4f(5, 0, 65, 40), state.elementClips().getFirst());
        // The field's text from its start and, focused, its cursor after the text, cut at its box; nothing outside any.
        var fieldText = texts.get(1);
        // The field's text is not shifted: it starts at the content x and is clipped to the
        // field's own drawn box.
        assertEquals(List.of("typed", field.getContentX(), field.getDrawnBox()),
                List.of(fieldText.text(), fieldText.x(), fieldText.clip()));
        assertEquals(2, state.elements().size());
        assertEquals(field.getDrawnBox(), state.elementClips().get(1));
    }

    /**
     * The selector is 110 wide, too narrow for LONG, so its preview has text to roll. start is the
     * text's x before any hover.
     */
    @Test
    void aRollingTextMovesAlongWhileHoveredInsideItsClipAndIsBackAtItsStartOnceThePointerLeaves() throws InterruptedException {
        var minecraft = new Minecraft();
        var selector = new Selector<String>();
        selector.layout(l -> l.width(110));
        selector.setCandidateUIProvider(UIElementProvider.text(Component::literal));
        selector.setSelected(LONG, false);
        var screen = show(minecraft, new UIElement().addChild(selector));
        float start = frame(minecraft, screen).getFirst().x();

        var preview = selector.preview.getDrawnBox();
        // Placing the pointer 10 in and 5 down from the preview's corner puts it inside the
        // preview, which starts the roll.
        screen.mouseMoved(preview.x + 10, preview.y + 5);
        frame(minecraft, screen);
        // The roll advances with elapsed time, so one frame before and one after a 200 ms pause
        // must show the text at least 2 units left of where it started.
        Thread.sleep(200);
        var rolled = frame(minecraft, screen).getFirst();
        assertTrue(rolled.x() < start - 2, rolled + " did not move from " + start);
        assertEquals(preview, rolled.clip());

        // (190, 90) is inside the 200 by 100 screen but right of the 110-wide selector. Leaving
        // the preview returns the text exactly to start.
        screen.mouseMoved(190, 90);
        assertEquals(start, frame(minecraft, screen).getFirst().x());
    }

    @Test
    void aWrappedTextIsLaidOutAsHighAsItsLinesAtTheWidthItIsGiven() {
        var minecraft = new Minecraft();
        // 30 characters of 6 units and 5 spaces of 4 a line: three such lines in a box 200 wide.
        var line = "aaaaa bbbbb ccccc ddddd eeeee fffff ";
        var text = new TextElement().setText(Component.literal((line + line + line).strip()));
        text.getTextStyle().textWrap(TextWrap.WRAP);
        var screen = show(minecraft, new UIElement().addChild(text));

        // Three lines of 9 units each give 27.
        assertEquals(27, text.getSizeHeight());
        var texts = frame(minecraft, screen);
        // Each wrapped line is drawn as its own text, so index 2 is the third line. It sits 2 × 9
        // = 18 below the element's top, and its trailing space has been dropped.
        assertEquals(List.of(line.strip(), text.getPositionY() + 18), List.of(texts.get(2).text(), texts.get(2).y()));
    }

    /**
     * The font is set inline on the root only, so the tooltip's font must come from the root.
     * Before any hover, nothing draws text.
     */
    @Test
    void theHoveredElementsTooltipIsDrawnBesideThePointerInTheRootsFont() {
        var minecraft = new Minecraft();
        var child = new UIElement();
        child.layout(l -> l.width(20).height(20));
        var tipped = new UIElement().addChild(child).style(s -> s.tooltips(Tooltips.of("first", "second")));
        var root = new UIElement().addChild(tipped);
        root.lss("font", LDLibFonts.JETBRAINS_MONO_BOLD, StyleOrigin.INLINE);
        var screen = show(minecraft, root);
        assertTrue(frame(minecraft, screen).isEmpty());

        screen.mouseMoved(10, 15);
        var texts = frame(minecraft, screen);
        assertEquals(List.of(new GuiTextRenderState(LDLibFonts.JETBRAINS_MONO_BOLD, "first", 22, 3, 1, null),
                new GuiTextRenderState(LDLibFonts.JETBRAINS_MONO_BOLD, "second", 22, 12, 1, null)), texts);
        // y 50 is below the 20-high tipped element, so the tooltip goes away.
        screen.mouseMoved(10, 50);
        assertTrue(frame(minecraft, screen).isEmpty());
    }
}
