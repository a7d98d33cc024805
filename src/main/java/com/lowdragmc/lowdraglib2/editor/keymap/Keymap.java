package com.lowdragmc.lowdraglib2.editor.keymap;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * An editor's key bindings: up to two chords an action; an action not bound here has no key.
 */
public class Keymap {
    private final Map<EditorActions, Bindings> bindings = new EnumMap<>(EditorActions.class);

    public void setBindings(EditorActions action, Bindings bindings) {
        this.bindings.put(action, bindings);
    }

    /** The action bound to the key with these modifiers, or null. */
    @Nullable
    public EditorActions actionFor(int key, int modifiers) {
        for (var entry : bindings.entrySet()) {
            if (entry.getValue().primary().matches(key, modifiers) || entry.getValue().secondary().matches(key, modifiers)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public record Bindings(KeyChord primary, KeyChord secondary) {
        public static Bindings of(KeyChord primary, KeyChord secondary) {
            return new Bindings(primary, secondary);
        }
    }
}
