/*
 * Draws three white SDF rects on a black panel at GUI scale 2, captures one frame, and checks
 * pixel values in and around them. root builds the panel, and rect places each rect absolutely and
 * stores it in the TestContext under its key. define opens the UI, waits for layout, then grabs
 * the frame and hands it to grid. grid converts each rect's gui position to framebuffer pixels
 * with px and reads levels through grey, and fringe applies the two-pixel test on each side of the
 * plain rect.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;
import com.lowdragmc.lowdraglib2.uitest.capture.FrameCapture;
import com.mojang.blaze3d.platform.NativeImage;

import dev.vfyjxf.taffy.style.TaffyPosition;

import org.joml.Vector4f;

/// TEST-ONLY. Checks the anti-aliased edges of `SDFRectTexture`: the 1px fade just
/// outside a plain rect, a rounded top-left corner, and a hollow stroke.
@LDLRegisterClient(name = "sdf_rect_edges", registry = "ldlib2:ui_scenario", group = "ldlib2", environment = RegistrationEnvironment.DEV_ONLY)
public class SDFRectEdgeScenario implements UIScenario {

    private static final String PLAIN = "plain";
    private static final String ROUNDED_TL = "rounded_tl";
    private static final String STROKE = "stroke";

    // Side of each rect, in gui px.
    private static final int SIZE = 40;
    /**
     * Must match the scale passed to guiScale in configure, because px converts gui positions with
     * this constant rather than reading the window's scale.
     */
    private static final int GUI_SCALE = 2;

    @Override
    public void configure(ScenarioOptions options) {
        options
                .defaultSettleMs(60)
                .tags("rendering")
                .guiScale(GUI_SCALE);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // A non-zero width on the stroke rect is taken as the sign that layout has run, since
        // positions read before layout would not match what is drawn; frames(5) then lets the
        // rects render before the capture.
        s.openModularUI("sdf rects", ctx -> new ModularUI(UI.of(root(ctx)), ctx.player()))
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .waitUntil("the rects have laid out",
                        ctx -> element(ctx, STROKE).getSizeWidth() > 0)
                .frames(5)

                .step("read the edges", ctx -> {
                    var frame = FrameCapture.grab();
                    try {
                        // The capture is closed in finally, so a check that throws inside grid
                        // still releases the image.
                        grid(ctx, frame);
                    } finally {
                        FrameCapture.closeQuietly(frame);
                    }
                })
                .screenshot("01_rects")

                .closeScreen();
    }

    /// Reads every 1px fringe just outside a rect's edge. The pixel just outside
    /// carries the anti-aliased fade (partly filled - neither white nor black) and
    /// the pixel past it is back to empty. Also checks the rounded corner and the stroke.
    private static void grid(TestContext ctx, NativeImage frame) {
        var plain = element(ctx, PLAIN);
        int left = px(plain.getPositionX());
        int top = px(plain.getPositionY());
        // right and bottom are the first pixels outside the rect, which covers left..right-1; a
        // rect at gui x 20 gives left 40 and right 120, so the left fringe is read at 39 and 38
        // and the right one at 120 and 121.
        int right = px(plain.getPositionX() + SIZE);
        int bottom = px(plain.getPositionY() + SIZE);
        int cx = (left + right) / 2;
        int cy = (top + bottom) / 2;
        // The centre of the white fill; the panel behind is black, so a level above 230 means the
        // fill was drawn.
        ctx.check("the plain rect is filled", grey(frame, cx, cy) > 230, "> 230", grey(frame, cx, cy));
        fringe(ctx, frame, "left", left - 1, cy, left - 2, cy);
        fringe(ctx, frame, "right", right, cy, right + 1, cy);
        fringe(ctx, frame, "top", cx, top - 1, cx, top - 2);
        fringe(ctx, frame, "bottom", cx, bottom, cx, bottom + 1);

        var rounded = element(ctx, ROUNDED_TL);
        // Sample points sit two framebuffer pixels in from each corner, and rr and rb subtract a
        // further 1 because px(x + SIZE) is the first pixel outside; a rect at gui x 80 gives rl
        // 162 and rr 277.
        int rl = px(rounded.getPositionX()) + 2;
        int rt = px(rounded.getPositionY()) + 2;
        int rr = px(rounded.getPositionX() + SIZE) - 2 - 1;
        int rb = px(rounded.getPositionY() + SIZE) - 2 - 1;
        // The cut-away top-left corner is dark; the other corners stay in the rect.
        ctx.check("the rounded top-left corner is cut away", grey(frame, rl, rt) < 8, "< 8", grey(frame, rl, rt));
        ctx.check("the top-right corner is square", grey(frame, rr, rt) > 230, "> 230", grey(frame, rr, rt));
        ctx.check("the bottom-right corner is square", grey(frame, rr, rb) > 230, "> 230", grey(frame, rr, rb));
        ctx.check("the bottom-left corner is square", grey(frame, rl, rb) > 230, "> 230", grey(frame, rl, rb));

        var stroke = element(ctx, STROKE);
        int sl = px(stroke.getPositionX());
        int st = px(stroke.getPositionY());
        // The vertical middle of the stroke rect, px(SIZE) / 2 = 40 framebuffer pixels below its
        // top.
        int sy = st + (px(SIZE) / 2);
        // Inside the 2px stroke band vs the hollow centre.
        int inStroke = grey(frame, sl + 2, sy);
        // The horizontal centre, 40 pixels in from the left edge, well away from the stroke band.
        int inside = grey(frame, sl + (px(SIZE) / 2), sy);
        ctx.check("the stroke is drawn", inStroke > 230, "> 230", inStroke);
        ctx.check("the stroke's inside is left empty", inside < 8, "< 8", inside);
    }

    /// `near` is just outside the edge and carries the fade; `far` is past it and untouched.
    private static void fringe(TestContext ctx, NativeImage frame, String side,
                               int nearX, int nearY, int farX, int farY) {
        // Only the green channel is compared; with white shapes on black, every channel carries
        // the same level.
        int near = grey(frame, nearX, nearY);
        int far = grey(frame, farX, farY);
        // Strict: a non-AA shader reads exactly 0 or 255 and fails here.
        ctx.check("the pixel just outside the " + side + " edge carries the fade",
                near > 4 && near < 128, "5..127", near);
        // Requiring far below 4 makes any fade wider than one pixel fail.
        ctx.check("the pixel past it is untouched", far < 4, "< 4", far);
    }

    private static UIElement root(TestContext ctx) {
        UIElement root = new UIElement();
        // Full-size black panel so every pixel outside the rects reads near 0; the rects sit 60
        // gui px apart at x 20, 80 and 140. -1 is an opaque white fill, ROUNDED_TL sets only the
        // first radius component, and STROKE has a fill of 0 with a white border.
        root.setId("panel")
                .layout(l -> {
                    l.widthPercent(100);
                    l.heightPercent(100);
                })
                .style(s -> s.backgroundTexture(new ColorRectTexture(0xFF000000)))
                .addChild(rect(ctx, PLAIN, 20, SDFRectTexture.of(-1)))
                .addChild(rect(ctx, ROUNDED_TL, 80,
                        SDFRectTexture.of(-1).setRadius(new Vector4f(12, 0, 0, 0))))
                .addChild(rect(ctx, STROKE, 140,
                        SDFRectTexture.of(0).setStroke(2).setBorderColor(-1)));
        return root;
    }

    private static UIElement rect(TestContext ctx, String key, float x, SDFRectTexture texture) {
        UIElement rect = new UIElement();
        rect.setId(key)
                .layout(l -> {
                    // Absolute placement at the given left and a shared top of 20 puts all three
                    // rects on one row with no layout between them.
                    l.positionType(TaffyPosition.ABSOLUTE);
                    l.left(x);
                    l.top(20);
                    l.width(SIZE);
                    l.height(SIZE);
                })
                .style(s -> s.backgroundTexture(texture));
        // Stored under its key so define's waitUntil and grid can fetch it later through element.
        ctx.put(key, rect);
        return rect;
    }

    /// Gui px to framebuffer px at `GUI_SCALE`.
    private static int px(float guiPx) {
        // Rounds to the nearest framebuffer pixel, e.g. 20 gui px becomes 40.
        return Math.round(guiPx * GUI_SCALE);
    }

    private static int grey(NativeImage frame, int x, int y) {
        // Bits 8-15 of the packed pixel, the green channel, as a level from 0 to 255.
        return (frame.getPixel(x, y) >> 8) & 0xFF;
    }

    private static UIElement element(TestContext ctx, String key) {
        return ctx.get(key);
    }
}
