package com.lowdragmc.lowdraglib2.gui.ui.elements.codeeditor;

import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextArea;
import com.lowdragmc.lowdraglib2.gui.ui.style.PropertyRegistry;
import com.lowdragmc.lowdraglib2.gui.ui.style.StyleOrigin;

/**
 * A text area for code, which keeps its monospaced font whatever font the stylesheets or the user pick.
 */
public class CodeEditor extends TextArea {
    public CodeEditor() {
        getStyleBag().set(PropertyRegistry.FONT, LDLibFonts.JETBRAINS_MONO_BOLD, StyleOrigin.INLINE);
    }

    @Override
    public String getElementName() {
        return "code-editor";
    }
}
