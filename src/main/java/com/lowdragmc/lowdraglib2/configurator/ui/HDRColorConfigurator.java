package com.lowdragmc.lowdraglib2.configurator.ui;

import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Dialog;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.math.HDRColor;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Edits an HDR colour: its name beside a preview of the colour; a press opens a dialog under it
 * with a field for each channel and the intensity, and the colour is applied when it closes.
 */
public class HDRColorConfigurator extends UIElement {
    public final Dialog dialog = new Dialog();
    private final Supplier<HDRColor> supplier;
    private final Consumer<HDRColor> onUpdate;
    private final boolean forceUpdate;
    private final UIElement preview = new UIElement();
    private final List<TextField> fields = List.of(new TextField(), new TextField(), new TextField(), new TextField(), new TextField());
    private HDRColor value;

    /** With {@code forceUpdate}, the colour follows the supplier each frame; otherwise it is read once. */
    public HDRColorConfigurator(String name, Supplier<HDRColor> supplier, Consumer<HDRColor> onUpdate, HDRColor defaultValue, boolean forceUpdate) {
        this.supplier = supplier;
        this.onUpdate = onUpdate;
        this.forceUpdate = forceUpdate;
        var current = supplier.get();
        value = current == null ? defaultValue : current;
        layout(layout -> layout.height(12).gapAll(2));
        preview.layout(layout -> layout.width(0).flex(1));
        addChildren(new Label().setText(name), preview);
        var labels = List.of("r", "g", "b", "a", "intensity");
        for (int i = 0; i < fields.size(); i++) {
            dialog.getContent().addChild(new UIElement().addChildren(new Label().setText(labels.get(i)), fields.get(i).setAnyString()));
        }
        refreshPreview();
    }

    @Override
    protected void onUpdate() {
        if (forceUpdate && dialog.getParent() == null) {
            value = supplier.get();
            refreshPreview();
        }
    }

    private void refreshPreview() {
        preview.style(style -> style.backgroundTexture(new ColorRectTexture(argb(value))));
    }

    private static int argb(HDRColor color) {
        return channel(color.a()) << 24 | channel(color.r() * color.intensity()) << 16
                | channel(color.g() * color.intensity()) << 8 | channel(color.b() * color.intensity());
    }

    private static int channel(float value) {
        return Math.round(Math.clamp(value, 0, 1) * 255);
    }

    /** Opens the dialog under it, its fields holding the colour. */
    public void show() {
        var channels = new float[]{value.r(), value.g(), value.b(), value.a(), value.intensity()};
        for (int i = 0; i < fields.size(); i++) {
            fields.get(i).setText(Float.toString(channels[i]));
        }
        dialog.show(this);
    }

    /** Closes the dialog and applies the colour its fields hold, where they all hold numbers. */
    public void hide() {
        dialog.close();
        try {
            var channels = fields.stream().mapToDouble(field -> Float.parseFloat(field.getText())).toArray();
            value = new HDRColor((float) channels[0], (float) channels[1], (float) channels[2], (float) channels[3], (float) channels[4]);
        } catch (NumberFormatException e) {
            return;
        }
        refreshPreview();
        onUpdate.accept(value);
    }

    @Override
    protected boolean onMouseDown(float x, float y, int button) {
        if (button != 0) return false;
        show();
        return true;
    }
}
