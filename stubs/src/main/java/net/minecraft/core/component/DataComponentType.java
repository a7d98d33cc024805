// Stand-in for the game: a kind of data a stack can carry, saved by its name through its codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public record DataComponentType<T>(String name, Codec<T> codec) {
    @Override
    public String toString() {
        return name;
    }
}
