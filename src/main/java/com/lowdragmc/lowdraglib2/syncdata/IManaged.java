package com.lowdragmc.lowdraglib2.syncdata;

import com.lowdragmc.lowdraglib2.syncdata.storage.FieldManagedStorage;

/**
 * An object whose annotated fields are watched, saved and sent through its storage.
 */
public interface IManaged {
    FieldManagedStorage getRootStorage();
}
