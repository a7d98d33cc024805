package com.lowdragmc.lowdraglib2.syncdata.utils;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Copies of stacks as they are now, which later changes to the stack in place do not reach.
 */
public final class StackSnapshots {
    private StackSnapshots() {}

    public static ItemStack of(ItemStack stack) {
        return stack.copy();
    }

    public static FluidStack of(FluidStack stack) {
        return stack.copy();
    }
}
