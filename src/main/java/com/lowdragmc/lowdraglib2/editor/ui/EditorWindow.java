package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.client.window.OsWindowManager;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.Getter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

/**
 * The root of the UI an {@link Editor} is shown in: on a screen in the game window, or in an OS window
 * of its own. It moves the editor between the two, minimizes it (parked under its id, to be
 * {@linkplain #open opened} again) and closes it.
 * <p>
 * While it is on a screen in the game window it remembers the game's GUI scale as it came in, and puts
 * it back when the screen goes, however it goes; a scale picked while it is in its own window stands.
 * A screen that goes while the editor is not being moved elsewhere closes it.
 */
public class EditorWindow extends UIElement {
    private static final Map<Identifier, EditorWindow> PARKED = new HashMap<>();

    @Nullable
    private final Identifier windowId;
    @Getter
    private final Editor currentEditor;
    @Nullable
    EditorOsWindow osWindow;
    /** The game's GUI scale as the window came into the game window; -1 when there is none to put back. */
    private int savedGuiScale = -1;
    @Nullable
    private ModularUI seenUI;
    /** Set while it leaves a screen or window to be shown elsewhere, or minimized. */
    private boolean moving;

    public EditorWindow(Supplier<? extends Editor> editor) {
        this(null, editor);
    }

    public EditorWindow(@Nullable Identifier windowId, Supplier<? extends Editor> editor) {
        this.windowId = windowId;
        currentEditor = editor.get();
        addChild(currentEditor);
    }

    /** The window minimized under the id, or a new one. */
    public static EditorWindow open(Identifier windowId, Supplier<? extends Editor> editor) {
        var parked = PARKED.remove(windowId);
        return parked != null ? parked : new EditorWindow(windowId, editor);
    }

    /** Shows it on a screen in the game window, or in its own window when its editor prefers that. */
    public void hostAsScreen() {
        var prefersOsWindow = currentEditor.getEditorSettings().getAppearance().isPreferOsWindow();
        if (!prefersOsWindow || !popOutToOsWindow()) {
            showInGameWindow();
        }
    }

    public boolean isInOsWindow() {
        return osWindow != null;
    }

    /** Moves it from the game window into an OS window of its own; false when it is in one already, or none opens. */
    public boolean popOutToOsWindow() {
        if (osWindow != null) return false;
        leave();
        var window = Minecraft.getInstance().getWindow();
        try {
            osWindow = new EditorOsWindow(this, window.getWidth(), window.getHeight());
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    /** Moves it from its own window back onto a screen in the game window; false when it is not in one. */
    public boolean dockIntoGameWindow() {
        if (osWindow == null) return false;
        leave();
        showInGameWindow();
        return true;
    }

    /**
     * Closes what shows it without closing it, parked under its id, and says so in a toast. A window with
     * no id could not be opened again, so it is closed.
     */
    public void minimizeWindow() {
        if (windowId == null) {
            closeWindow();
            return;
        }
        PARKED.put(windowId, this);
        SystemToast.add(Minecraft.getInstance().getToastManager(), SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.translatable("editor.minimized.title"), null);
        leave();
    }

    /** Closes what shows it, and it with it. */
    public void closeWindow() {
        if (osWindow != null) {
            OsWindowManager.close(osWindow);
        } else if (isInGameScreen()) {
            Minecraft.getInstance().setScreen(null);
        }
        PARKED.remove(windowId, this);
    }

    private void showInGameWindow() {
        var minecraft = Minecraft.getInstance();
        var screen = new ModularUIScreen(new ModularUI(UI.of(this), minecraft.player));
        moving = true;
        try {
            minecraft.setScreen(screen);
        } finally {
            moving = false;
        }
    }

    /** Closes the screen or window that shows it, for it to be shown elsewhere or later. */
    private void leave() {
        moving = true;
        try {
            if (osWindow != null) {
                OsWindowManager.close(osWindow);
            } else if (isInGameScreen()) {
                Minecraft.getInstance().setScreen(null);
            }
        } finally {
            moving = false;
        }
    }

    private boolean isInGameScreen() {
        return Minecraft.getInstance().screen instanceof ModularUIScreen screen && screen.getModularUI().ui.rootElement == this;
    }

    /** Remembers the game's GUI scale as it comes into a UI on a screen in the game window. */
    @Override
    protected void onUpdate() {
        var modularUI = getModularUI();
        if (modularUI != seenUI) {
            seenUI = modularUI;
            if (isInGameScreen()) {
                savedGuiScale = Minecraft.getInstance().options.guiScale().get();
            }
        }
    }

    /** Its screen or window went: the game's GUI scale comes back, and unless it is moving, it is closed. */
    @Override
    protected void onModularUIRemoved() {
        var minecraft = Minecraft.getInstance();
        if (savedGuiScale >= 0 && minecraft.options.guiScale().get() != savedGuiScale) {
            minecraft.options.guiScale().set(savedGuiScale);
            minecraft.resizeGui();
        }
        savedGuiScale = -1;
        if (!moving) {
            PARKED.remove(windowId, this);
        }
    }
}
