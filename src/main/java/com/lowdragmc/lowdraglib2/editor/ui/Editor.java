package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.editor.keymap.Keymap;
import com.lowdragmc.lowdraglib2.editor.project.IProject;
import com.lowdragmc.lowdraglib2.editor.settings.EditorSettings;
import com.lowdragmc.lowdraglib2.editor.ui.view.HistoryView;
import com.lowdragmc.lowdraglib2.editor.ui.view.ResourceView;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Tooltips;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Dialog;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.io.File;
import java.util.function.Consumer;

import dev.vfyjxf.taffy.style.FlexDirection;
import lombok.Getter;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * An editor: a title bar with its window's buttons above the center window that holds its content; keys
 * its {@link Keymap} binds run their actions. Its settings are applied to each UI it is shown in, as it
 * comes into it. It is shown by an {@link EditorWindow}. Its resource view, which an editor docks where it likes, shows the
 * resources of the project it has loaded, its tab layout saved under the editor's class name.
 */
public class Editor extends UIElement {
    public final UIElement buttonContainer = new UIElement();
    public final UIElement centerWindow = new UIElement();
    public final ResourceView resourceView = new ResourceView(getClass().getName());
    /** The edits made in it, to undo. */
    public final HistoryView historyView = new HistoryView();
    @Getter
    private final Keymap keymap = new Keymap();
    @Getter
    private final EditorSettings editorSettings = new EditorSettings(this);
    /** The UI its settings were last applied to. */
    @Nullable
    private ModularUI appliedTo;

    public Editor() {
        layout(layout -> layout.widthPercent(100).heightPercent(100).flexDirection(FlexDirection.COLUMN));
        buttonContainer.layout(layout -> layout.paddingAll(2).gapAll(4));
        buttonContainer.addChildren(
                button("Settings", "Settings", this::openSettingsPanel),
                button("_", "Minimize", () -> withWindow(EditorWindow::minimizeWindow)),
                button("^", "Own window / game window", () -> withWindow(EditorWindow::toggleHost)).setId("editor_host_toggle"),
                button("X", "Close", () -> withWindow(EditorWindow::closeWindow)));
        centerWindow.layout(layout -> layout.flexDirection(FlexDirection.COLUMN).paddingAll(4).gapAll(2));
        addChildren(buttonContainer, centerWindow);
    }

    /**
     * Shows the settings in a dialog over the editor, and saves them first: its Cancel goes back to
     * them.
     */
    public void openSettingsPanel() {
        editorSettings.saveSettings();
        var appearance = editorSettings.getAppearance();
        var dialog = new Dialog();
        dialog.setTitle("Settings");
        dialog.getContent().addChildren(
                new Label().setText("Theme: " + appearance.getStylesheet()),
                new Label().setText("Custom font: " + (appearance.isCustomFont() ? appearance.getFont() : "off")),
                new Label().setText("Own window: " + (appearance.isPreferOsWindow() ? "on" : "off")),
                button("Cancel", "Puts back the settings of when this opened", () -> {
                    editorSettings.restoreSettings();
                    editorSettings.applyCurrentSettings();
                    dialog.close();
                }),
                button("Done", "Keeps the settings", dialog::close));
        addChild(dialog);
    }

    /**
     * Opens the project: its resources go to the resource view, in place of those there.
     *
     * @param projectFile the file it was read from, null for a project not saved yet
     */
    public void loadProject(IProject project, @Nullable File projectFile) {
        resourceView.clear();
        resourceView.loadResources(project.getResources());
    }

    /** Runs the action its keymap binds to the key, if any. */
    @Override
    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        var action = keymap.actionFor(keyCode, modifiers);
        if (action == null) return false;
        switch (action) {
            case CLOSE_EDITOR -> withWindow(EditorWindow::closeWindow);
        }
        return true;
    }

    /** Applies its settings to a UI it has come into. */
    @Override
    protected void onUpdate() {
        var modularUI = getModularUI();
        if (modularUI != appliedTo) {
            appliedTo = modularUI;
            editorSettings.applyCurrentSettings();
        }
    }

    private void withWindow(Consumer<EditorWindow> action) {
        if (getParent() instanceof EditorWindow window) {
            action.accept(window);
        }
    }

    /**
     * A text that runs the action on the release of a left press it took, so that press and release both
     * reach the screen or window it is in, even where the action moves the editor out of it.
     */
    private static Label button(String text, String tooltip, Runnable action) {
        var button = new Label() {
            @Override
            protected boolean onMouseDown(float x, float y, int button) {
                return button == 0;
            }

            @Override
            protected boolean onMouseUp(float x, float y, int button) {
                if (button != 0) return false;
                action.run();
                return true;
            }
        };
        button.setText(text).getStyle().tooltips(Tooltips.of(tooltip));
        return button;
    }
}
