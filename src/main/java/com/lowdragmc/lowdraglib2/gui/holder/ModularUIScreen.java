package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.client.font.LDFonts;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.data.HoverTooltips;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextStyle;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import lombok.Getter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A plain screen showing a {@link ModularUI}: laid out at the screen's size, updated and drawn into the frame's GUI
 * every frame, with what is dragged in it drawn at the pointer and the hovered element's tooltip beside it, and with the screen's mouse moves, presses, drags, releases
 * and keys passed to it; a key it does not take goes to the screen's own handling (Esc closes it, unless the UI says not
 * to). The UI is taken down when the screen goes.
 */
public class ModularUIScreen extends Screen {
    @Getter
    private final ModularUI modularUI;

    public ModularUIScreen(ModularUI modularUI) {
        this.modularUI = modularUI;
    }

    @Override
    protected void init() {
        modularUI.setScreenSize(width, height);
    }

    @Override
    public void render() {
        modularUI.update();
        var context = new GUIContext(Minecraft.getInstance().gameRenderer.gameRenderState().guiRenderState);
        modularUI.ui.rootElement.draw(context);
        var dragTexture = modularUI.getDragHandler().getDragTexture();
        if (dragTexture != null) {
            dragTexture.draw(context, modularUI.getMouseX() - 8, modularUI.getMouseY() - 8, 16, 16);
        }
        drawTooltips(context);
    }

    /**
     * Draws the tooltip lines of the hovered element, or of the nearest element around it that has some, beside the
     * pointer over the UI, on a dark background, in the font the UI's root resolves.
     */
    private void drawTooltips(GUIContext context) {
        var font = LDFonts.font();
        HoverTooltips tooltips = null;
        for (var element = modularUI.getHoverElement(); element != null && tooltips == null; element = element.getParent()) {
            tooltips = element.collectHoverTooltips();
        }
        if (font == null || tooltips == null) return;
        var lines = tooltips.tooltipTexts().stream().map(Component::getString).toList();
        float width = (float) lines.stream().mapToDouble(line ->
                font.getSplitter().stringWidth(FormattedCharSequence.forward(line, Style.EMPTY))).max().orElse(0);
        float x = modularUI.getMouseX() + 12, y = modularUI.getMouseY() - 12;
        context.fill(x - 3, y - 3, x + width + 3, y + lines.size() * font.lineHeight + 3, 0xF0100010);
        var rootFont = TextStyle.fontOf(modularUI.ui.rootElement);
        for (int i = 0; i < lines.size(); i++) {
            context.drawText(rootFont, lines.get(i), x, y + i * font.lineHeight, 1);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return modularUI.mouseDown((float) mouseX, (float) mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return modularUI.mouseDragged((float) mouseX, (float) mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return modularUI.mouseUp((float) mouseX, (float) mouseY, button);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        modularUI.mouseMoved((float) mouseX, (float) mouseY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return modularUI.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return modularUI.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return modularUI.shouldCloseOnEsc();
    }

    @Override
    public void removed() {
        modularUI.onRemoved();
    }
}
