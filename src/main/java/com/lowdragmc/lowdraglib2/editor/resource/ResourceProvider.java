package com.lowdragmc.lowdraglib2.editor.resource;

import java.util.List;

import lombok.Setter;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

/**
 * A source of one resource's values, each under its own path and named.
 */
public abstract class ResourceProvider<T> {
    @Setter
    private String name;
    protected final ResourceInstance<T> resourceInstance;

    protected ResourceProvider(String name, ResourceInstance<T> resourceInstance) {
        this.name = name;
        this.resourceInstance = resourceInstance;
    }

    /**
     * The name as it is, never looked up as a translation key.
     */
    public Component getDisplayName() {
        return Component.literal(name);
    }

    /**
     * Whether the path is one of this provider's, whether or not it holds a value there.
     */
    public abstract boolean covers(IResourcePath path);

    @Nullable
    public abstract T getResource(IResourcePath path);

    /** The paths it holds values at. */
    public abstract List<IResourcePath> getResourcePaths();

    public boolean hasResource(IResourcePath path) {
        return getResourcePaths().contains(path);
    }

    /** The name of the value at the path, as {@link #createSubPath} takes it. */
    public abstract String nameOf(IResourcePath path);

    public abstract void addResource(IResourcePath path, T value);

    public abstract void removeResource(IResourcePath path);

    /**
     * The path of the resource called {@code name} in this provider.
     */
    public abstract IResourcePath createSubPath(String name);

    /**
     * Holds the value only weakly until it is read again after being collected. A provider that
     * cannot read its values again holds them all.
     */
    public void release(IResourcePath path) {
    }

    public void keep(IResourcePath path) {
    }

    public boolean isReleased(IResourcePath path) {
        return false;
    }
}
