package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.client.window.OsWindowManager;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.Setter;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

/**
 * The root of the UI an {@link Editor} is shown in: on a screen in the game window, or in an OS window
 * of its own. It moves the editor between the two, minimizes it (parked under its id, to be
 * {@linkplain #open opened} again) and closes it. On a screen the editor fills it while maximized, and
 * leaves a margin round it otherwise; in its own window it always fills the window.
 * <p>
 * Moving or minimizing it keeps its tree; closing it tears the tree down (each element gets a
 * {@code removed} event).
 * <p>
 * While it is on a screen in the game window it remembers the game's GUI scale as it came in, and puts
 * it back when the screen goes, however it goes; a scale picked while it is in its own window stands.
 * A screen that goes while the editor is not being moved elsewhere closes it.
 */
public class EditorWindow extends UIElement {
    private static final Map<Identifier, EditorWindow> PARKED = new HashMap<>();
    /** The space left round the editor on a screen while it is not maximized, in GUI units. */
    private static final float RESTORED_MARGIN = 24;

    @Nullable
    private final Identifier windowId;
    @Getter
    private final Editor currentEditor;
    @Getter
    @Nullable
    EditorOsWindow osWindow;
    /** Whether it fills the screen while it is in the game window. */
    private boolean maximized = true;
    /**
     * Shows it in the game window again another way than on a plain screen, such as through a menu, which
     * opens it by its id; false when it cannot.
     */
    @Setter
    @Nullable
    private BooleanSupplier gameWindowReopener;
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

    /** Shows it on a screen in the game window, or in its own window when it prefers that. */
    public void hostAsScreen() {
        if (!prefersOsWindow() || !popOutToOsWindow()) {
            showInGameWindow();
        }
    }

    public boolean isInOsWindow() {
        return osWindow != null;
    }

    /** Whether it opens in its own window: the player's pick, kept in its editor's appearance settings. */
    public boolean prefersOsWindow() {
        return currentEditor.getEditorSettings().getAppearance().isPreferOsWindow();
    }

    /** Moves it into the other of the game window and its own, as the player picks: from then on it prefers the one it is in. */
    public void toggleHost() {
        var appearance = currentEditor.getEditorSettings().getAppearance();
        if (isInOsWindow()) {
            appearance.setPreferOsWindow(false);
            dockIntoGameWindow();
        } else {
            appearance.setPreferOsWindow(popOutToOsWindow());
        }
    }

    /** Whether it fills what shows it: always in its own window, and while maximized on a screen. */
    public boolean isMaximized() {
        return osWindow != null || maximized;
    }

    /** Maximizes it on a screen, or restores it; in its own window, where it fills the window, this shows once it is back on a screen. */
    public void toggleMaximized() {
        maximized = !maximized;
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

    /**
     * Moves it from its own window back into the game window: through its reopener, parked under its id for
     * that to open it, when it has one that can; otherwise onto a plain screen. False when it is not in its
     * own window.
     */
    public boolean dockIntoGameWindow() {
        if (osWindow == null) return false;
        leave();
        if (windowId != null && gameWindowReopener != null) {
            PARKED.put(windowId, this);
            if (gameWindowReopener.getAsBoolean()) return true;
            PARKED.remove(windowId, this);
        }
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
        closeHost();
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

    /** Closes the screen or window that shows it, for it to be shown elsewhere or later: its tree is kept. */
    private void leave() {
        var modularUI = getModularUI();
        if (modularUI != null) {
            modularUI.keepTree();
        }
        moving = true;
        try {
            closeHost();
        } finally {
            moving = false;
        }
    }

    /** Closes its own window, or its screen in the game window as the player would: a menu's screen closes its menu too. */
    private void closeHost() {
        if (osWindow != null) {
            OsWindowManager.close(osWindow);
        } else if (isInGameScreen()) {
            Minecraft.getInstance().screen.onClose();
        }
    }

    private boolean isInGameScreen() {
        return Minecraft.getInstance().screen instanceof ModularUIScreen screen && screen.getModularUI().ui.rootElement == this;
    }

    /** Leaves the margin round the editor unless it is maximized, and remembers the game's GUI scale as it comes into a UI on a screen in the game window. */
    @Override
    protected void onUpdate() {
        layout(layout -> layout.paddingAll(isMaximized() ? 0 : RESTORED_MARGIN));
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
