// Stand-in for the game's NBT tags: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;

public final class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public ListTag copy() {
        var copy = new ListTag();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
