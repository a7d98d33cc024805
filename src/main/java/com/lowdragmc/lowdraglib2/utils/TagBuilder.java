/*
 * Collects entries into one compound tag through chained add calls, started by compound(); build
 * returns that same tag rather than a copy, so adds made after build still change it.
 */
package com.lowdragmc.lowdraglib2.utils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Builds a compound tag one entry at a time.
 */
public final class TagBuilder {
    private final CompoundTag tag = new CompoundTag();

    /**
     * Private, so compound() is the only way to start a builder.
     */
    private TagBuilder() {}

    public static TagBuilder compound() {
        return new TagBuilder();
    }

    public TagBuilder add(String key, Tag value) {
        tag.put(key, value);
        return this;
    }

    public TagBuilder add(String key, int value) {
        tag.putInt(key, value);
        return this;
    }

    public TagBuilder add(String key, String value) {
        tag.putString(key, value);
        return this;
    }

    public CompoundTag build() {
        return tag;
    }
}
