// Stand-in for the game: where an object writes its saved data.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    <T> void store(String key, Codec<T> codec, T value);

    ValueOutputList childrenList(String key);

    default void putInt(String key, int value) {
        store(key, Codec.INT, value);
    }

    interface ValueOutputList {
        ValueOutput addChild();
    }
}
