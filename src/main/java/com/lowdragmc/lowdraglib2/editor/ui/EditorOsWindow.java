package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.client.window.OsWindowHost;

/**
 * The OS window an {@link EditorWindow} is shown in when it is popped out of the game window.
 */
public class EditorOsWindow extends OsWindowHost {
    private final EditorWindow window;

    EditorOsWindow(EditorWindow window, int width, int height) {
        super("Editor", width, height, window);
        this.window = window;
    }

    @Override
    protected void onClosed() {
        window.osWindow = null;
        super.onClosed();
    }
}
