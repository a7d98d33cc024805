package com.lowdragmc.lowdraglib2.editor.resource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import org.jetbrains.annotations.Nullable;

/**
 * One resource's values: read through the provider a path belongs to, or straight from the file a
 * path names when no provider holds it. Its custom providers are the ones listed to choose from; it
 * also keeps how its values are shown.
 */
public class ResourceInstance<T> {
    public final Resource<T> resource;
    private final List<ResourceProvider<T>> unlistedProviders = new CopyOnWriteArrayList<>();
    private final List<ResourceProvider<T>> customProviders = new CopyOnWriteArrayList<>();
    private final FileCache<T> files = new FileCache<>();
    @Getter
    private Resource.DisplayMode displayMode = Resource.DisplayMode.LIST;
    /** The width of a cell of the grid, in GUI units. */
    @Getter
    private int uiWidth = 32;
    /** Counts the changes to how it is shown that the containers showing it are told of, for them to follow. */
    @Getter
    private int displayRevision;

    public ResourceInstance(Resource<T> resource) {
        this.resource = resource;
    }

    /**
     * Reads of the provider's paths go through it from now on, though it is not one of the
     * providers listed to choose from.
     */
    public void addUnlistedProvider(ResourceProvider<T> provider) {
        unlistedProviders.add(provider);
    }

    public void removeUnlistedProvider(ResourceProvider<T> provider) {
        unlistedProviders.remove(provider);
    }

    public void addCustomProvider(ResourceProvider<T> provider) {
        customProviders.add(provider);
    }

    public void removeCustomProvider(ResourceProvider<T> provider) {
        customProviders.remove(provider);
    }

    /** The providers listed to choose from. */
    public List<ResourceProvider<T>> getProviders() {
        return List.copyOf(customProviders);
    }

    public void setDisplayMode(Resource.DisplayMode displayMode) {
        this.displayMode = displayMode;
        displayRevision++;
    }

    /** @param notify whether the containers showing it follow now, or only when they are next built */
    public void setUiWidth(int uiWidth, boolean notify) {
        this.uiWidth = uiWidth;
        if (notify) displayRevision++;
    }

    @Nullable
    private ResourceProvider<T> providerOf(IResourcePath path) {
        for (var provider : customProviders) {
            if (provider.covers(path)) {
                return provider;
            }
        }
        for (var provider : unlistedProviders) {
            if (provider.covers(path)) {
                return provider;
            }
        }
        return null;
    }

    @Nullable
    public T getResource(IResourcePath path) {
        var provider = providerOf(path);
        if (provider != null) {
            return provider.getResource(path);
        }
        return path instanceof FilePath file ? files.get(file, resource::readFile) : null;
    }

    /**
     * Drops the values read straight from files, so they are read again.
     */
    public void clearCache() {
        files.clear();
    }

    public void release(IResourcePath path) {
        var provider = providerOf(path);
        if (provider != null) {
            provider.release(path);
        } else {
            files.release(path);
        }
    }

    public void keep(IResourcePath path) {
        var provider = providerOf(path);
        if (provider != null) {
            provider.keep(path);
        } else {
            files.keep(path);
        }
    }

    public boolean isReleased(IResourcePath path) {
        var provider = providerOf(path);
        return provider != null ? provider.isReleased(path) : files.isReleased(path);
    }
}
