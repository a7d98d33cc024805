// Stand-in for the game: the client's toasts, queued as they are added and shown (never drawn) from the next frame on, in order, until cleared.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<Toast> queued = new ArrayList<>();
    private final List<ToastInstance<?>> visibleToasts = new ArrayList<>();

    public void addToast(Toast toast) {
        queued.add(toast);
    }

    /** Called once a frame: the queued toasts are shown. */
    public void update() {
        queued.forEach(toast -> visibleToasts.add(new ToastInstance<>(toast)));
        queued.clear();
    }

    public void clear() {
        queued.clear();
        visibleToasts.clear();
    }

    /** A toast being shown. */
    private static final class ToastInstance<T extends Toast> {
        private final T toast;

        private ToastInstance(T toast) {
            this.toast = toast;
        }

        public T getToast() {
            return toast;
        }
    }
}
