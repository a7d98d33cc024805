/*
 * Keeps values only in memory, in a concurrent map keyed by the BuiltinPaths this provider makes,
 * and never reads or writes files. The base release, keep and isReleased apply, so every value
 * stays held.
 */
package com.lowdragmc.lowdraglib2.editor.resource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Resources the mod brings along, held in memory under their names.
 */
public class BuiltinResourceProvider<T> extends ResourceProvider<T> {
    private final Map<IResourcePath, T> resources = new ConcurrentHashMap<>();

    public BuiltinResourceProvider(String name, ResourceInstance<T> resourceInstance) {
        super(name, resourceInstance);
    }

    @Override
    public boolean covers(IResourcePath path) {
        // Compares the provider by identity, so a path from another provider with the same name is
        // not covered.
        return path instanceof BuiltinPath builtin && builtin.provider() == this;
    }

    @Override
    @Nullable
    public T getResource(IResourcePath path) {
        return resources.get(path);
    }

    @Override
    public List<IResourcePath> getResourcePaths() {
        // A snapshot of the keys, unchanged by later adds and removes.
        return List.copyOf(resources.keySet());
    }

    @Override
    public String nameOf(IResourcePath path) {
        // Takes only a BuiltinPath; any other path throws ClassCastException.
        return ((BuiltinPath) path).name();
    }

    @Override
    public void addResource(IResourcePath path, T value) {
        resources.put(path, value);
    }

    @Override
    public void removeResource(IResourcePath path) {
        resources.remove(path);
    }

    @Override
    public IResourcePath createSubPath(String name) {
        return new BuiltinPath(this, name);
    }

    public record BuiltinPath(BuiltinResourceProvider<?> provider, String name) implements IResourcePath {
    }
}
