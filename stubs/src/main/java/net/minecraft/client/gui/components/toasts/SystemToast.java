// Stand-in for the game: a toast with a title and an optional message, of a kind given by its id.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class SystemToast implements Toast {
    private final SystemToastId id;
    private final Component title;
    @Nullable
    private final Component message;

    public SystemToast(SystemToastId id, Component title, @Nullable Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static void add(ToastManager toastManager, SystemToastId id, Component title, @Nullable Component message) {
        toastManager.addToast(new SystemToast(id, title, message));
    }

    public static class SystemToastId {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId();
    }
}
