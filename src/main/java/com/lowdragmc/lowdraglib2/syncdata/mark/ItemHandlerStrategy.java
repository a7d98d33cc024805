package com.lowdragmc.lowdraglib2.syncdata.mark;

import com.lowdragmc.lowdraglib2.syncdata.utils.StackSnapshots;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Handles {@link ItemStackHandler}s by the slots they save.
 */
final class ItemHandlerStrategy implements IMarkStrategy<ItemStackHandler, ItemStack[]> {
    @Override
    public boolean test(Class<?> type) {
        return ItemStackHandler.class.isAssignableFrom(type) &&
                // What is being copied is the slots, so saving and slot access must not have been
                // overridden.
                MarkStrategies.isDeclaredBy(type, ItemStackHandler.class, "serialize", ValueOutput.class) &&
                MarkStrategies.isDeclaredBy(type, ItemStackHandler.class, "getSlots") &&
                MarkStrategies.isDeclaredBy(type, ItemStackHandler.class, "getStackInSlot", int.class);
    }

    @Override
    public ItemStack @NotNull [] obtainManagedMark(@NotNull ItemStackHandler value) {
        // One entry per slot. A handler with zero slots gives an empty array, and comparing it
        // with another empty handler reports no change.
        var stacks = new ItemStack[value.getSlots()];
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = StackSnapshots.of(value.getStackInSlot(i));
        }
        return stacks;
    }

    @Override
    public boolean areDifferent(ItemStack @NotNull [] managedMark, @NotNull ItemStackHandler value) {
        // A handler saves only its slots, so a resize changes the saved value.
        if (managedMark.length != value.getSlots()) return true;
        for (int i = 0; i < managedMark.length; i++) {
            // ItemStack.matches compares item, count and components, so a stack grown in place
            // counts as a change.
            if (!ItemStack.matches(managedMark[i], value.getStackInSlot(i))) return true;
        }
        return false;
    }
}
