// Stand-in for the game: access to the registries while reading and writing data.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    interface Provider {
        /** The format's ops, reading and writing with these registries; the stand-in's hold nothing a codec looks up, so they are the ops as given. */
        default <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) {
            return ops;
        }
    }
}
