// Stand-in for the game: the client's toasts, kept in the order they were added until cleared.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<Toast> queued = new ArrayList<>();

    public void addToast(Toast toast) {
        queued.add(toast);
    }

    public void clear() {
        queued.clear();
    }
}
