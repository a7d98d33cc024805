package com.lowdragmc.lowdraglib2.misc;

import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The mod's item container: slots saved the loader's way.
 */
public class ItemStackTransfer extends ItemStackHandler {
    public ItemStackTransfer() {
        super();
    }

    public ItemStackTransfer(int size) {
        super(size);
    }
}
