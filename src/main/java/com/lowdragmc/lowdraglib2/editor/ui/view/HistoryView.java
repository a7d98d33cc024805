package com.lowdragmc.lowdraglib2.editor.ui.view;

import com.lowdragmc.lowdraglib2.editor.ui.View;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.ArrayList;
import java.util.List;

import dev.vfyjxf.taffy.style.FlexDirection;

/**
 * An editor's history: the edits made in it, a row naming each, newest last, undone newest first.
 */
public class HistoryView extends View {
    private final List<Runnable> undos = new ArrayList<>();

    public HistoryView() {
        layout(layout -> layout.flexDirection(FlexDirection.COLUMN).gapAll(1));
    }

    @Override
    public String getElementName() {
        return "history-view";
    }

    /** Records an edit, by name, with what undoes it. */
    public void push(String name, Runnable undo) {
        undos.add(undo);
        addChild(new Label().setText(name));
    }

    /** Undoes the newest edit not undone yet, if any. */
    public void undo() {
        if (undos.isEmpty()) return;
        getChildren().getLast().removeSelf();
        undos.removeLast().run();
    }
}
