package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * A panel of an editor, docked in a {@link ViewContainer}, where it fills the space the container has.
 */
public class View extends UIElement {
    /** The container it is docked in, or null while it is in none. */
    @Getter
    @Nullable
    ViewContainer viewContainer;

    public View() {
        layout(layout -> layout.flex(1));
    }
}
