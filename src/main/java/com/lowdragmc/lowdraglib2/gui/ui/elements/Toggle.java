package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;
import org.jetbrains.annotations.Nullable;

/**
 * A switch, on or off; a left press flips it and tells its listener.
 */
public class Toggle extends UIElement {
    @Getter
    private boolean on;
    @Setter
    @Nullable
    private Consumer<Boolean> onToggleChanged;

    public Toggle() {
        layout(layout -> layout.width(10).height(10));
    }

    @Override
    public String getElementName() {
        return "toggle";
    }

    /** Sets the state; the listener hears of it only when {@code notify} is set. */
    public void setOn(boolean on, boolean notify) {
        this.on = on;
        if (notify && onToggleChanged != null) {
            onToggleChanged.accept(on);
        }
    }

    @Override
    protected boolean onMouseDown(float x, float y, int button) {
        if (button != 0) return false;
        setOn(!on, true);
        return true;
    }
}
