package com.lowdragmc.lowdraglib2.gui.editor.view;

import com.lowdragmc.lowdraglib2.client.GameFrameCapture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import org.jetbrains.annotations.Nullable;

/**
 * A UI shown inside another: a {@link ModularUI} of its own, laid out at its own screen size and drawn over this
 * element's box, zoomed as this element is drawn. A HUD is drawn over the copy of the game's frame, as the game shows it.
 */
public class ModularUIPreview extends UIElement {
    /** The UI shown, if any. */
    @Nullable
    private UI ui;
    @Nullable
    private ModularUI modularUI;
    /** The root of its ModularUI's tree, holding the UI's root; it takes the UI to where this element is drawn. */
    private final UIElement holder = new UIElement();
    @Getter
    @Setter
    private boolean hud;

    public ModularUIPreview() {
        holder.transform(transform -> transform.pivot(0, 0));
    }

    @Nullable
    public ModularUI getPreviewModularUI() {
        return modularUI;
    }

    /** Shows the UI in a new ModularUI, in place of the one shown. */
    public void show(UI ui) {
        close();
        this.ui = ui;
        open(ui);
    }

    private void open(UI ui) {
        holder.addChild(ui.rootElement);
        modularUI = new ModularUI(UI.of(holder, ui.stylesheets), null);
    }

    /** Shows nothing from now on; the UI's tree lives on. */
    public void close() {
        takeDown();
        ui = null;
    }

    /** Takes its ModularUI down and lets the UI's root go. */
    private void takeDown() {
        if (modularUI == null) return;
        modularUI.keepTree();
        modularUI.onRemoved();
        modularUI = null;
        List.copyOf(holder.getChildren()).forEach(holder::removeChild);
    }

    /** The size its UI is laid out at, and this element's own. */
    public void setScreenSize(int width, int height) {
        layout(layout -> layout.width(width).height(height));
        if (modularUI != null) {
            modularUI.setScreenSize(width, height);
        }
    }

    /** Updates its ModularUI, made again for the UI shown when it was taken down with the UI this element is in. */
    @Override
    protected void onUpdate() {
        if (modularUI == null && ui != null) {
            open(ui);
        }
        if (modularUI != null) {
            modularUI.update();
        }
    }

    @Override
    protected void onModularUIRemoved() {
        takeDown();
    }

    @Override
    public void draw(GUIContext context) {
        drawInBox(context, getStyle().backgroundTexture());
        var box = getDrawnBox();
        if (hud) {
            GameFrameCapture.draw(context, box.x, box.y, box.z - box.x, box.w - box.y);
        }
        if (modularUI == null || modularUI.getScreenWidth() <= 0) return;
        float scale = (box.z - box.x) / modularUI.getScreenWidth();
        holder.transform(transform -> transform.scale(scale).translate(box.x, box.y));
        holder.draw(context);
    }
}
