package com.lowdragmc.lowdraglib2.editor.project;

import java.util.function.Supplier;

/**
 * A kind of project: its key, the extension of its files and how a new one is made.
 */
public final class ProjectType {
    private final String key;
    private final String fileExtension;
    private final Supplier<? extends IProject> factory;

    private ProjectType(String key, String fileExtension, Supplier<? extends IProject> factory) {
        this.key = key;
        this.fileExtension = fileExtension;
        this.factory = factory;
    }

    public static ProjectType of(String key, String fileExtension, Supplier<? extends IProject> factory) {
        return new ProjectType(key, fileExtension, factory);
    }
}
