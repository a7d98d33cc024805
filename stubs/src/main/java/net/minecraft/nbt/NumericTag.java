// Stand-in for the game's NBT tags: a tag holding a number.
package net.minecraft.nbt;

public sealed interface NumericTag extends Tag permits ByteTag, ShortTag, IntTag, LongTag, FloatTag, DoubleTag {
    Number box();

    @Override
    default Tag copy() {
        return this;
    }
}
