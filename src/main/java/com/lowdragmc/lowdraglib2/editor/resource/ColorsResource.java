/*
 * Colors kept as ARGB ints under the name "color", so their files end in ".color.nbt", each value
 * saved as an int tag.
 */
package com.lowdragmc.lowdraglib2.editor.resource;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.Icons;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;

/**
 * Colors as ARGB ints.
 */
public class ColorsResource extends Resource<Integer> {
    public static final ColorsResource INSTANCE = new ColorsResource();

    @Override
    public String getName() {
        return "color";
    }

    @Override
    public IGuiTexture getIcon() {
        return Icons.PALETTE;
    }

    @Override
    public Tag serialize(Integer value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Integer deserialize(Tag tag) {
        // Casts without a check, so a tag of any other type throws ClassCastException.
        return ((IntTag) tag).value();
    }
}
