/*
 * Saves and loads UI templates as NBT through UITemplate's codec, and gives each provider a
 * container whose menu creates UIs and HUDs. Both directions use ops built from the platform's
 * frozen registry, so registry-bound values inside a template can be encoded, and a failed encode
 * or parse throws rather than returning a partial result.
 */
package com.lowdragmc.lowdraglib2.editor.resource;

import com.lowdragmc.lowdraglib2.Platform;
import com.lowdragmc.lowdraglib2.editor.ui.resource.ResourceProviderContainer;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.Icons;
import com.lowdragmc.lowdraglib2.gui.ui.UITemplate;

import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/**
 * UIs, saved as their {@link UITemplate}s.
 */
public class UIResource extends Resource<UITemplate> {
    public static final UIResource INSTANCE = new UIResource();

    @Override
    public String getName() {
        return "ui";
    }

    @Override
    public IGuiTexture getIcon() {
        return Icons.EDIT_FILE;
    }

    @Override
    public ResourceProviderContainer<UITemplate> createProviderContainer(ResourceProvider<UITemplate> provider) {
        return new UIResourceProviderContainer(provider);
    }

    @Override
    public Tag serialize(UITemplate value) {
        return UITemplate.CODEC.encodeStart(ops(), value).getOrThrow();
    }

    @Override
    public UITemplate deserialize(Tag tag) {
        return UITemplate.CODEC.parse(ops(), tag).getOrThrow();
    }

    private static DynamicOps<Tag> ops() {
        // Built anew on each call, so the frozen registry must be available whenever a template is
        // saved or loaded.
        return Platform.getFrozenRegistry().createSerializationContext(NbtOps.INSTANCE);
    }
}
