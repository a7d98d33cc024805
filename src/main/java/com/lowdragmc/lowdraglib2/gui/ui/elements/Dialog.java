package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyPosition;
import lombok.Getter;
import lombok.Setter;
import org.jetbrains.annotations.Nullable;

/**
 * A panel, a title above its content, until it is closed. Shown on a UI, it sits over an overlay
 * that covers the screen: in the middle of the screen, or under an anchor, as wide as the anchor is
 * drawn (within 50 and the screen's width), kept on the screen, and above the anchor when there is no
 * room below. Added to an element instead, it sits in the middle of that element.
 */
public class Dialog extends UIElement {
    public static final float MIN_WIDTH = 50;

    /** Under a dialog shown on a UI; a press on it, outside the dialog, closes an auto-closing dialog. */
    public final UIElement overlay = new UIElement() {
        @Override
        protected boolean onMouseDown(float x, float y, int button) {
            if (autoClose) close();
            return true;
        }
    };
    private final Label title = new Label();
    @Getter
    private final UIElement content = new UIElement();
    @Setter
    private boolean autoClose = true;
    @Nullable
    private UIElement anchor;
    /** Whether it has been put in its place since it was shown; it stays there while open. */
    private boolean placed;

    public Dialog() {
        overlay.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).left(0).top(0).widthPercent(100).heightPercent(100));
        layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).flexDirection(FlexDirection.COLUMN).paddingAll(4).gapAll(4));
        content.layout(layout -> layout.flexDirection(FlexDirection.COLUMN).gapAll(2));
        addChildren(title, content);
    }

    @Override
    public String getElementName() {
        return "dialog";
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /** Shows it in the middle of the screen, over everything else. */
    public void show(ModularUI modularUI) {
        anchor = null;
        open(modularUI);
    }

    /** Shows it under the anchor, over everything else. */
    public void show(UIElement anchor) {
        var modularUI = anchor.getModularUI();
        if (modularUI == null) return;
        this.anchor = anchor;
        var box = anchor.getDrawnBox();
        float width = Math.max(Math.min(box.z - box.x, modularUI.getScreenWidth()), MIN_WIDTH);
        float left = Math.clamp(box.x, 0, Math.max(modularUI.getScreenWidth() - width, 0));
        layout(layout -> layout.width(width).left(left).top(box.w));
        open(modularUI);
    }

    private void open(ModularUI modularUI) {
        placed = false;
        overlay.addChild(this);
        modularUI.ui.rootElement.addChild(overlay);
    }

    public void close() {
        overlay.removeSelf();
        removeSelf();
    }

    /** Once laid out at its size, put in its place. */
    @Override
    protected void onUpdate() {
        var parent = getParent();
        if (placed || parent == null || getSizeHeight() <= 0) return;
        placed = true;
        if (anchor == null) {
            layout(layout -> layout.left((parent.getSizeWidth() - getSizeWidth()) / 2).top((parent.getSizeHeight() - getSizeHeight()) / 2));
            return;
        }
        var box = anchor.getDrawnBox();
        float screen = parent.getSizeHeight();
        if (box.w + getSizeHeight() > screen) {
            float top = Math.clamp(box.y - getSizeHeight(), 0, Math.max(screen - getSizeHeight(), 0));
            layout(layout -> layout.top(top));
        }
    }
}
