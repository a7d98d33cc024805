// Stand-in for the game: a registry of game objects by name, and the codec naming them.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Registers each value by name and by identity; a repeated name here overwrites, where the game's
 * registry throws.
 */
public final class Registry<T> {
    private final Map<Identifier, T> byName = new HashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public synchronized <V extends T> V register(Identifier name, V value) {
        byName.put(name, value);
        byValue.put(value, name);
        return value;
    }

    public synchronized Identifier getKey(T value) {
        return byValue.get(value);
    }

    public synchronized T getValue(Identifier name) {
        return byName.get(name);
    }

    public Codec<T> byNameCodec() {
        return Codec.STRING.comapFlatMap(name -> {
            var value = getValue(Identifier.parse(name));
            return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown name " + name);
        }, value -> getKey(value).toString());
    }
}
