package com.lowdragmc.lowdraglib2.client.window;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.sdl.SDLDialog;
import org.lwjgl.sdl.SDLError;
import org.lwjgl.sdl.SDLProperties;
import org.lwjgl.sdl.SDL_DialogFileCallback;
import org.lwjgl.system.MemoryUtil;

/**
 * Bridges the raw LWJGL SDL_ShowFileDialogWithProperties API so native folder pickers can be opened
 * from the in-game UI, delivering results back on the client thread.
 */
public final class NativeDialogs {
    private NativeDialogs() {}

    private static final AtomicLong NEXT_ID = new AtomicLong(1L);
    private static final Map<Long, BiConsumer<@Nullable String, @Nullable String>> PENDING = new ConcurrentHashMap<>();

    private static @Nullable SDL_DialogFileCallback callback;

    /**
     * Opens a native folder picker. The callback fires on the client thread with the chosen path
     * (or {@code null} if cancelled) and an error message (or {@code null} on success/cancel).
     *
     * @param parentWindow  native handle of the parent window (0 if none)
     * @param title         dialog title
     * @param initialDir    starting directory, may be null
     * @param done          called on the client thread when the dialog closes
     */
    public static void selectFolder(long parentWindow, String title, @Nullable File initialDir,
                                    BiConsumer<@Nullable String, @Nullable String> done) {
        // Callback creation and property handling are not otherwise guarded, so this is limited to
        // the render thread.
        RenderSystem.assertOnRenderThread();

        // One native callback serves every dialog and is kept for the process lifetime. Requests
        // are told apart by id.
        if (callback == null) {
            callback = SDL_DialogFileCallback.create(NativeDialogs::onResult);
        }

        long id = NEXT_ID.getAndIncrement();
        // Registered before the dialog is shown, so onResult can always find it.
        PENDING.put(id, done);

        int props = SDLProperties.SDL_CreateProperties();
        try {
            if (parentWindow != 0) {
                SDLProperties.SDL_SetPointerProperty(props, SDLDialog.SDL_PROP_FILE_DIALOG_WINDOW_POINTER, parentWindow);
            }
            if (initialDir != null) {
                SDLProperties.SDL_SetStringProperty(props, SDLDialog.SDL_PROP_FILE_DIALOG_LOCATION_STRING,
                        initialDir.getAbsolutePath());
            }
            SDLProperties.SDL_SetStringProperty(props, SDLDialog.SDL_PROP_FILE_DIALOG_TITLE_STRING, title);
            // Single selection only; onResult reads just the first entry.
            SDLProperties.SDL_SetBooleanProperty(props, SDLDialog.SDL_PROP_FILE_DIALOG_MANY_BOOLEAN, false);

            SDLDialog.SDL_ShowFileDialogWithProperties(
                    SDLDialog.SDL_FILEDIALOG_OPENFOLDER,
                    callback,
                    id,
                    props);
        } finally {
            // Runs even if a setter or the show call throws.
            SDLProperties.SDL_DestroyProperties(props);
        }
    }

    private static void onResult(long userdata, long filelist, int filter) {
        // Removing the entry means each id is answered at most once. Unknown or repeated ids are
        // ignored.
        BiConsumer<String, String> done = PENDING.remove(userdata);
        if (done == null) return;

        @Nullable String path = null;
        @Nullable String error = null;

        // A null list signals failure. An empty message becomes "unknown error", so failures never
        // report an empty error.
        if (filelist == 0) {
            error = SDLError.SDL_GetError();
            if (error == null || error.isEmpty()) error = "unknown error";
        } else {
            // filelist is a NULL-terminated const char* const*; read the first entry only.
            long first = MemoryUtil.memGetAddress(filelist);
            // A non-null list with a null first entry is a cancel, and both arguments stay null.
            if (first != 0) {
                path = MemoryUtil.memUTF8(first);
            }
        }

        @Nullable String picked = path;
        @Nullable String failed = error;
        // done is never run from onResult itself; it is queued to the client thread.
        Minecraft.getInstance().execute(() -> done.accept(picked, failed));
    }
}
