// Stand-in for the game's NBT tags: one value of the game's tag tree, equal by value.
package net.minecraft.nbt;

public sealed interface Tag permits CompoundTag, ListTag, NumericTag, StringTag, EndTag {
    Tag copy();
}
