package com.lowdragmc.lowdraglib2.editor.resource;

/**
 * Where a provider keeps one resource. Equal paths name the same resource.
 */
public interface IResourcePath {
}
