// Stand-in for the game: key codes and modifier bits, in the SDL space that the stand-in client sends (scancodes, SDL modifier masks).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_A = 4;
    public static final int KEY_C = 6;
    public static final int KEY_V = 25;
    public static final int KEY_Y = 28;
    public static final int KEY_Z = 29;
    public static final int KEY_RETURN = 40;
    public static final int KEY_ESCAPE = 41;
    public static final int KEY_F2 = 59;
    public static final int KEY_DELETE = 76;
    public static final int KEY_RIGHT = 79;
    public static final int KEY_LEFT = 80;
    /** Either Shift key held. */
    public static final int MOD_SHIFT = 3;
    /** Either Ctrl key held. */
    public static final int MOD_CONTROL = 192;

    private InputConstants() {}
}
