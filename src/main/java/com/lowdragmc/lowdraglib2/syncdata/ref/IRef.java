package com.lowdragmc.lowdraglib2.syncdata.ref;

/**
 * One managed field of one object.
 */
public interface IRef<T> {
    T get();

    /**
     * Compares the field with its mark, as a sync would, without sending anything: a change takes
     * a new mark, notifies persistence once and waits to be sent.
     *
     * @return whether the field changed since the last look
     */
    boolean update();
}
