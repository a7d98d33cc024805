package com.lowdragmc.lowdraglib2.test;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.ViewContainer;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextArea;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.elements.codeeditor.CodeEditor;

import dev.vfyjxf.taffy.style.FlexDirection;

/**
 * An editor for the UI scenarios: a column of texts of each kind (labels, a text field, a text area and a code
 * editor) beside a dock holding the resource view.
 */
public class TestEditor extends Editor {
    public TestEditor() {
        var texts = new UIElement().layout(layout -> layout.width(120).flexDirection(FlexDirection.COLUMN).gapAll(2));
        texts.addChildren(
                new Label().setText("Project"),
                new Label().setText("Name"),
                new TextField().setText("untitled"),
                new Label().setText("Notes"),
                new TextArea().layout(layout -> layout.height(30)),
                new Label().setText("Script"),
                new CodeEditor().layout(layout -> layout.height(30)),
                new Label().setText("Status"),
                new Label().setText("Ready"));
        var dock = new ViewContainer().addView(resourceView);
        dock.layout(layout -> layout.flex(1));
        centerWindow.layout(layout -> layout.flexDirection(FlexDirection.ROW).flex(1));
        centerWindow.addChildren(texts, dock);
    }
}
