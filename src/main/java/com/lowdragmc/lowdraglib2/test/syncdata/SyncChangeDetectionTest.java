package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;

import net.minecraft.world.item.ItemStack;

/**
 * Containers for the change-detection checks.
 */
public final class SyncChangeDetectionTest {
    private SyncChangeDetectionTest() {}

    /** Reads its slots through an override that only forwards. */
    public static class PassThroughItems extends ItemStackTransfer {
        public PassThroughItems(int size) {
            super(size);
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return super.getStackInSlot(slot);
        }
    }
}
