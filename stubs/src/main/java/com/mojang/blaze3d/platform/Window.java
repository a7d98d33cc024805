// Stand-in for the game: the client's window; the stand-in opens no OS window.
package com.mojang.blaze3d.platform;

public class Window {
    private final WindowBackend backend = new WindowBackend();

    public WindowBackend backend() {
        return backend;
    }
}
