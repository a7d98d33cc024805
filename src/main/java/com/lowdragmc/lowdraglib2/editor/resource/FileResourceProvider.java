package com.lowdragmc.lowdraglib2.editor.resource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Resources kept as files under a folder, the file of each named by its resource's file extension.
 */
public class FileResourceProvider<T> extends ResourceProvider<T> {
    private final File root;
    private final FileCache<T> files = new FileCache<>();

    public FileResourceProvider(ResourceInstance<T> resourceInstance, File root) {
        super(root.getName(), resourceInstance);
        this.root = root.toPath().toAbsolutePath().normalize().toFile();
    }

    @Override
    public boolean covers(IResourcePath path) {
        return path instanceof FilePath file && file.file().toPath().startsWith(root.toPath());
    }

    @Override
    @Nullable
    public T getResource(IResourcePath path) {
        return covers(path) ? files.get((FilePath) path, resourceInstance.resource::readFile) : null;
    }

    /**
     * Looks at the folder again: a value whose file changed or went away since it was read is read
     * again when it is next asked for.
     */
    public void checkAndUpdateResourceProvider() {
        files.dropChanged();
    }

    /** The files of its folder that end with its resource's extension, by name. */
    @Override
    public List<IResourcePath> getResourcePaths() {
        var extension = resourceInstance.resource.getFileExtension();
        var files = root.listFiles((dir, name) -> name.endsWith(extension));
        return files == null ? List.of() : Arrays.stream(files).filter(File::isFile).sorted()
                .<IResourcePath>map(FilePath::new).toList();
    }

    @Override
    public String nameOf(IResourcePath path) {
        var name = ((FilePath) path).file().getName();
        return name.substring(0, name.length() - resourceInstance.resource.getFileExtension().length());
    }

    @Override
    public void addResource(IResourcePath path, T value) {
        var file = (FilePath) path;
        resourceInstance.resource.writeFile(file.file(), value);
        files.put(file, value);
    }

    @Override
    public void removeResource(IResourcePath path) {
        var file = (FilePath) path;
        file.file().delete();
        files.remove(file);
    }

    @Override
    public IResourcePath createSubPath(String name) {
        return new FilePath(new File(root, name + resourceInstance.resource.getFileExtension()));
    }

    @Override
    public void release(IResourcePath path) {
        files.release(path);
    }

    @Override
    public void keep(IResourcePath path) {
        files.keep(path);
    }

    @Override
    public boolean isReleased(IResourcePath path) {
        return files.isReleased(path);
    }
}
