// Stand-in for the game's NBT tags: the empty tag.
package net.minecraft.nbt;

public enum EndTag implements Tag {
    INSTANCE;

    @Override
    public Tag copy() {
        return this;
    }
}
