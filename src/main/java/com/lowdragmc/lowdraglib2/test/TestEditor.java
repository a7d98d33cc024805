package com.lowdragmc.lowdraglib2.test;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextArea;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.elements.codeeditor.CodeEditor;

/**
 * An editor for the UI scenarios, holding texts of each kind: labels, a text field, a text area and a
 * code editor.
 */
public class TestEditor extends Editor {
    public TestEditor() {
        centerWindow.addChildren(
                new Label().setText("Project"),
                new Label().setText("Name"),
                new TextField().setText("untitled"),
                new Label().setText("Notes"),
                new TextArea().layout(layout -> layout.height(30)),
                new Label().setText("Script"),
                new CodeEditor().layout(layout -> layout.height(30)),
                new Label().setText("Status"),
                new Label().setText("Ready"));
    }
}
