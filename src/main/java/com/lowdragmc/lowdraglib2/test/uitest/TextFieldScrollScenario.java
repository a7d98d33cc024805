package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.client.font.LDFonts;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;
import com.lowdragmc.lowdraglib2.utils.TextUtilities;

import dev.vfyjxf.taffy.style.FlexDirection;

import java.util.Objects;

/// Proof that a single-line text field scrolls to keep its cursor in view,
/// and shows its start again whenever it does not need to scroll.
@LDLRegisterClient(name = "text_field_scroll", group = "ldlib2", registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class TextFieldScrollScenario implements UIScenario {

    private static final String FIELD = "field";
    private static final String NUMBER = "number";
    private static final String EXPECTED_CURSOR = "expected_cursor";
    /**
     * The checks need this text to be wider than the field at 60 and 120, but narrower than it at
     * 400.
     */
    private static final String TEXT = "Leading words matter most, the tail far less";

    @Override
    public void configure(ScenarioOptions options) {
        options.defaultSettleMs(60).tags("text", "scroll").guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        s.openModularUI("a narrow text field holding more than fits", TextFieldScrollScenario::buildUI)
                .awaitModularUI()
                .frames(3)
                .check("the text does not fit", ctx -> textWidth(field(ctx)) > field(ctx).getContentWidth())
                .check("unfocused, it shows its start", ctx -> field(ctx).getDisplayOffset() == 0f)

                // A number field holding a long value must show its start too.
                .check("a number shows its leading digits",
                        ctx -> textWidth(number(ctx)) > number(ctx).getContentWidth()
                                && number(ctx).getDisplayOffset() == 0f)

                .group("focused from code, the cursor at the end is brought into view",
                        g -> g.step("focus it", ctx -> field(ctx).focus())
                                .frames(2)
                                .check("scrolled to the end", ctx -> near(field(ctx).getDisplayOffset(), maxOffset(field(ctx))))
                                .check("which is a real scroll", ctx -> field(ctx).getDisplayOffset() > 0f))

                .group("blurred, it goes back to the start",
                        g -> g.step("blur it", ctx -> ctx.requireUI().clearFocus())
                                .frames(2)
                                .check("at the start", ctx -> field(ctx).getDisplayOffset() == 0f))

                // Clicking an unfocused field must place the caret against the
                // text as it was shown, and focusing must not then move it.
                .group("clicking an unfocused field puts the cursor where it was clicked",
                        g -> g.clickAt("the third character", ctx -> {
                                    // This is measured while the field is unfocused with display
                                    // offset 0, so content x plus a glyph's x is the screen x.
                                    // Example: edges at 10 and 16 give 10 + (30 + 16) / 4 = 21.5.
                                    var field = field(ctx);
                                    // Aim a quarter of the way from the left edge of the
                                    // third glyph to the left edge of the fourth, so the
                                    // cursor should land at column 2.
                                    var aimedAt = field.getContentX()
                                            + (charX(field, 2) * 3 + charX(field, 3)) / 4;
                                    // The expected cursor is worked out before the click, from the
                                    // text as it is shown then. The check below tests that aim,
                                    // and the later checks test the click.
                                    var cursor = field.getCursorUnderMouseX(aimedAt);
                                    ctx.put(EXPECTED_CURSOR, cursor);
                                    // Clicks the vertical middle of the content box.
                                    return new float[]{aimedAt, field.getContentY() + field.getContentHeight() / 2};
                                }, 0)
                                .frames(2)
                                .check("it aimed between the second and third", ctx ->
                                        ((Integer) ctx.get(EXPECTED_CURSOR)) == 2)
                                .check("the field took the focus", ctx -> field(ctx).isFocused())
                                .check("the cursor is there", ctx -> field(ctx).getCursorPos() == 2)
                                .check("and the text did not move", ctx -> field(ctx).getDisplayOffset() == 0f))

                // Widening the field must scroll back only as far as the text
                // still needs, and not at all once it fits.
                .group("growing the field gives back what now fits",
                        g -> g.step("move the cursor to the end", ctx ->
                                        field(ctx).setCursor(TEXT.length()))
                                .check("scrolled to the end", ctx -> field(ctx).getDisplayOffset() > 0f)
                                .step("widen it a little", ctx ->
                                        field(ctx).layout(layout -> layout.width(120)))
                                .frames(3)
                                .check("still too narrow", ctx ->
                                        textWidth(field(ctx)) > field(ctx).getContentWidth())
                                .check("scrolled only as far as the text needs", ctx ->
                                        near(field(ctx).getDisplayOffset(), maxOffset(field(ctx))))
                                .step("widen it to fit", ctx ->
                                        field(ctx).layout(layout -> layout.width(400)))
                                .frames(3)
                                .check("it fits", ctx ->
                                        textWidth(field(ctx)) < field(ctx).getContentWidth())
                                .check("so it shows from the start", ctx -> field(ctx).getDisplayOffset() == 0f))

                .teardown("close the screen", ctx -> ctx.mc().setScreen(null));
    }

    private static ModularUI buildUI(TestContext ctx) {
        var root = new UIElement();
        root.layout(layout -> layout.widthPercent(100).heightPercent(100)
                .paddingAll(10).gapAll(4).flexDirection(FlexDirection.COLUMN));

        var field = new TextField();
        field.setAnyString();
        field.setText(TEXT);
        // At 60 wide the text cannot fit, so a cursor at the end forces a scroll.
        field.layout(layout -> layout.width(60));

        var number = new TextField();
        number.setNumbersOnlyLong(Long.MIN_VALUE, Long.MAX_VALUE);
        // 18 digits is well inside the long range but wider than 40, so the leading-digits check
        // really tests scrolling.
        number.setValue("123456789012345678", false);
        number.layout(layout -> layout.width(40));

        root.addChildren(field, number);
        ctx.put(FIELD, field);
        ctx.put(NUMBER, number);
        return new ModularUI(UI.of(root), ctx.player());
    }

    /// The splitter measures in the font's own units, a line height of 9; the
    /// style's font size scales that to layout units.
    private static float scale(TextField field) {
        // Each helper measures with the font's splitter and converts to layout units with this
        // factor.
        float fontSize = field.getTextFieldStyle().fontSize();
        Objects.requireNonNull(LDFonts.font());
        // Example: a font size of 18 gives a scale of 2. requireNonNull fails early if the font is
        // not loaded.
        return fontSize / 9f;
    }

    /// The width of the whole value, which is what decides whether scrolling is
    /// needed at all.
    private static float textWidth(TextField field) {
        // This is the width of the whole styled line, not the visible part, in the same units as
        // getContentWidth.
        return LDFonts.font().getSplitter().stringWidth(field.getStyledLine()) * scale(field);
    }

    /// The content-relative x of a column's left edge.
    private static float charX(TextField field, int column) {
        // The width of the first `column` characters is the left edge of that column, so column 0
        // is always 0.
        return LDFonts.font().getSplitter().stringWidth(TextUtilities.truncateStyled(field.getStyledLine(), column))
                * scale(field);
    }

    /// The displayOffset that shows the end of the text: the width the text has
    /// beyond the field, plus one.
    private static float maxOffset(TextField field) {
        // Clamped to 0 so a text that fits expects no scroll. Example: text 200 wide in a 50-wide
        // content box gives 151.
        return Math.max(textWidth(field) - field.getContentWidth() + 1f, 0f);
    }

    /// Compares offsets with a small tolerance for float rounding.
    private static boolean near(float actual, float expected) {
        // Exact equality is used only where the offset must be exactly 0; computed offsets go
        // through this tolerance.
        return Math.abs(actual - expected) < 0.01f;
    }

    private static TextField field(TestContext ctx) {
        return ctx.get(FIELD);
    }

    private static TextField number(TestContext ctx) {
        return ctx.get(NUMBER);
    }
}
