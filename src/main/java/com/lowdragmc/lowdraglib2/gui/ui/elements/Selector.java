/*
 * Shows the chosen value in a clipped preview beside an arrow and, on a left press, rebuilds and
 * opens a dialog listing the candidates. Changing the selection goes through setSelected, which
 * redraws the preview from the candidate provider and tells the listener only when asked. A press
 * on a dialog row calls it with notification and then closes the dialog. The candidate list and
 * the provider are shared by the preview and the rows, and subclasses add to the dialog by
 * overriding fillDialog around the rows.
 */
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.Icons;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.utils.UIElementProvider;

import java.util.List;
import java.util.function.Consumer;

import dev.vfyjxf.taffy.style.FlexDirection;
import lombok.Getter;
import lombok.Setter;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * A drop-down: the selected value, shown by the candidate provider in its preview, which clips it,
 * beside an arrow. A press opens the dialog of the candidates under it; a press on one selects it.
 */
public class Selector<T> extends UIElement {
    public final UIElement preview = new UIElement();
    public final UIElement buttonIcon = new UIElement();
    public final Dialog dialog = new Dialog();
    /** The preview's one child, its size, holding what shows the value. */
    private final UIElement previewContent = new UIElement();
    /**
     * Empty until setCandidates is called; the dialog then opens with no rows.
     */
    private List<T> candidates = List.of();
    @Getter
    @Nullable
    private T selected;
    /**
     * The default labels a value by String.valueOf, so a null selection reads as the text null.
     */
    private UIElementProvider<T> candidateUIProvider = UIElementProvider.text(value -> Component.literal(String.valueOf(value)));
    @Setter
    @Nullable
    private Consumer<T> onValueChanged;

    public Selector() {
        layout(layout -> layout.height(14).paddingAll(2).gapAll(2));
        // Zero width with flex 1 gives the preview only the space left beside the arrow, so a wide
        // value cannot push the arrow out.
        preview.layout(layout -> layout.width(0).flex(1));
        preview.setOverflowVisible(false);
        previewContent.layout(layout -> layout.widthPercent(100).heightPercent(100));
        preview.addChild(previewContent);
        buttonIcon.layout(layout -> layout.width(8).height(8));
        buttonIcon.style(style -> style.backgroundTexture(Icons.DOWN_ARROW_NO_BAR));
        dialog.getContent().layout(layout -> layout.flexDirection(FlexDirection.COLUMN));
        addChildren(preview, buttonIcon);
    }

    @Override
    public String getElementName() {
        return "selector";
    }

    public void setCandidateUIProvider(UIElementProvider<T> provider) {
        candidateUIProvider = provider;
        refreshPreview();
    }

    public void setCandidates(List<T> candidates) {
        // The copy keeps later changes to the caller's list out of the dialog; List.copyOf rejects
        // null elements with an exception.
        this.candidates = List.copyOf(candidates);
    }

    /** Selects the value; the listener hears of it only when {@code notify} is set. */
    public void setSelected(@Nullable T value, boolean notify) {
        selected = value;
        refreshPreview();
        if (notify && onValueChanged != null) {
            onValueChanged.accept(value);
        }
    }

    private void refreshPreview() {
        // Walks a copy of the children, so removing each one does not disturb the iteration.
        List.copyOf(previewContent.getChildren()).forEach(UIElement::removeSelf);
        previewContent.addChild(candidateUIProvider.createUI(selected));
    }

    /** Opens the dialog of the candidates under it. */
    public void show() {
        var content = dialog.getContent();
        // The rows are rebuilt on every show, so candidates or a provider set since the last
        // opening appear.
        List.copyOf(content.getChildren()).forEach(UIElement::removeSelf);
        fillDialog(content);
        dialog.show(this);
    }

    protected void fillDialog(UIElement content) {
        for (var candidate : candidates) {
            // Each row captures its own candidate; a left press selects it with notification, then
            // closes the dialog.
            var row = new UIElement() {
                @Override
                protected boolean onMouseDown(float x, float y, int button) {
                    if (button != 0) return false;
                    setSelected(candidate, true);
                    hide();
                    return true;
                }
            };
            row.setOverflowVisible(false);
            content.addChild(row.addChild(candidateUIProvider.createUI(candidate)));
        }
    }

    public void hide() {
        dialog.close();
    }

    @Override
    protected boolean onMouseDown(float x, float y, int button) {
        // Only the left button opens the dialog; other buttons return false and are left
        // unhandled.
        if (button != 0) return false;
        show();
        return true;
    }
}
