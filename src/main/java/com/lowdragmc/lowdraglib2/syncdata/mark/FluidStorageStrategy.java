package com.lowdragmc.lowdraglib2.syncdata.mark;

import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.syncdata.utils.StackSnapshots;

import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.NotNull;

/**
 * Handles {@link FluidTank}s by the contents they save: the fluid, and for a {@link FluidStorage}
 * also its capacity.
 */
final class FluidStorageStrategy implements IMarkStrategy<FluidTank, FluidStorageStrategy.Mark> {
    /** The saved contents, the moment they were read. */
    record Mark(FluidStack fluid, int capacity) {}

    @Override
    public boolean test(Class<?> type) {
        if (!FluidTank.class.isAssignableFrom(type)) return false;
        // What is being copied is the tank's fluid and capacity, so these must not have been
        // overridden.
        if (!MarkStrategies.isDeclaredBy(type, FluidTank.class, "getFluid") ||
                !MarkStrategies.isDeclaredBy(type, FluidTank.class, "getCapacity")) {
            return false;
        }
        // The tank must save itself the base way, a FluidStorage as FluidStorage does, any other as FluidTank does.
        return FluidStorage.class.isAssignableFrom(type)
                ? MarkStrategies.isDeclaredBy(type, FluidStorage.class, "serialize", ValueOutput.class)
                : MarkStrategies.isDeclaredBy(type, FluidTank.class, "serialize", ValueOutput.class);
    }

    @Override
    public @NotNull Mark obtainManagedMark(@NotNull FluidTank value) {
        // The mark holds the fluid as read now; areDifferent later compares it with
        // FluidStack.matches.
        return new Mark(StackSnapshots.of(value.getFluid()), savedCapacity(value));
    }

    @Override
    public boolean areDifferent(@NotNull Mark managedMark, @NotNull FluidTank value) {
        // For a plain tank both sides are -1, so only the fluid decides whether it changed.
        return managedMark.capacity != savedCapacity(value) ||
                !FluidStack.matches(managedMark.fluid, value.getFluid());
    }

    /**
     * The capacity of a storage, or -1 for a plain tank, whose capacity is not compared.
     */
    private static int savedCapacity(FluidTank value) {
        // Only a FluidStorage saves its capacity, so a plain tank's capacity changing is not a
        // change to what it saves.
        return value instanceof FluidStorage ? value.getCapacity() : -1;
    }
}
