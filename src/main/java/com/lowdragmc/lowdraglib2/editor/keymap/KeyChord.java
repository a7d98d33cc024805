package com.lowdragmc.lowdraglib2.editor.keymap;

/**
 * A key with the modifiers held with it, in the client's key space (SDL scancodes and modifier bits).
 * Either Ctrl, Shift or Alt key counts as that modifier; other modifier bits, such as Num Lock, are
 * ignored.
 */
public record KeyChord(int key, int modifiers) {
    /** Matches no key. */
    public static final KeyChord UNBOUND = new KeyChord(-1, 0);

    private static final int SHIFT = 0x0003;
    private static final int CTRL = 0x00C0;
    private static final int ALT = 0x0300;

    public static KeyChord key(int key) {
        return new KeyChord(key, 0);
    }

    public boolean matches(int key, int modifiers) {
        return !equals(UNBOUND) && key == this.key && held(modifiers) == held(this.modifiers);
    }

    /** Which of Shift, Ctrl and Alt are held, one bit each. */
    private static int held(int modifiers) {
        return ((modifiers & SHIFT) != 0 ? 1 : 0) | ((modifiers & CTRL) != 0 ? 2 : 0) | ((modifiers & ALT) != 0 ? 4 : 0);
    }
}
