package com.lowdragmc.lowdraglib2.editor.resource;

import com.lowdragmc.lowdraglib2.editor.ui.resource.ResourceProviderContainer;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import lombok.Getter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * A kind of value the editor keeps, such as colors or textures, each saved in its own file.
 */
public abstract class Resource<T> {
    @Getter
    private final ResourceInstance<T> resourceInstance = new ResourceInstance<>(this);

    public abstract String getName();

    public Component getDisplayName() {
        return Component.translatable("editor.resource." + getName());
    }

    public abstract IGuiTexture getIcon();

    /**
     * With its leading dot: the file of the resource {@code name} is {@code name + getFileExtension()}.
     */
    public String getFileExtension() {
        return "." + getName() + ".nbt";
    }

    /** The grid that shows the resources of one of its providers in the resource view. */
    public ResourceProviderContainer<T> createProviderContainer(ResourceProvider<T> provider) {
        return new ResourceProviderContainer<>(getResourceInstance(), provider);
    }

    public abstract Tag serialize(T value);

    public abstract T deserialize(Tag tag);

    /**
     * The value saved in the file, or null when there is no such file.
     */
    @Nullable
    public T readFile(File file) {
        CompoundTag tag;
        try {
            tag = NbtIo.read(file.toPath());
        } catch (IOException e) {
            return null;
        }
        return deserialize(tag.get("data"));
    }

    /** How a resource's values are shown: in rows, or in a grid of cells. */
    public enum DisplayMode {
        LIST, GRID
    }

    /** The order its values are shown in: as their provider lists them, or by name. */
    public enum SortMode {
        NONE, NAME
    }

    public void writeFile(File file, T value) {
        var tag = new CompoundTag();
        tag.putString("type", getName());
        tag.put("data", serialize(value));
        try {
            NbtIo.write(tag, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
