package com.lowdragmc.lowdraglib2.syncdata;

/**
 * A value that counts its own changes: it changed when its version did, whatever else moved.
 */
public interface IContentVersion {
    long getContentVersion();
}
