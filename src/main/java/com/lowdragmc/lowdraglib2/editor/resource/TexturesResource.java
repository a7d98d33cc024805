/*
 * Saves and loads editor textures as NBT: serialize writes a ResourceTexture's location as a
 * string tag, and deserialize parses that string back into a new ResourceTexture, so only
 * location-backed textures round-trip.
 */
package com.lowdragmc.lowdraglib2.editor.resource;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.Icons;
import com.lowdragmc.lowdraglib2.gui.texture.ResourceTexture;

import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/**
 * Textures, saved as the location of their image.
 */
public class TexturesResource extends Resource<IGuiTexture> {
    public static final TexturesResource INSTANCE = new TexturesResource();

    @Override
    public String getName() {
        return "texture";
    }

    @Override
    public IGuiTexture getIcon() {
        return Icons.IMAGE;
    }

    @Override
    public Tag serialize(IGuiTexture value) {
        if (value instanceof ResourceTexture texture) {
            return StringTag.valueOf(texture.location().toString());
        }
        // A texture that is not a ResourceTexture has no location to store, so saving it throws.
        throw new IllegalArgumentException("Cannot save " + value);
    }

    @Override
    public IGuiTexture deserialize(Tag tag) {
        // Expects the string tag that serialize wrote; any other tag type fails the cast.
        return new ResourceTexture(Identifier.parse(((StringTag) tag).value()));
    }
}
