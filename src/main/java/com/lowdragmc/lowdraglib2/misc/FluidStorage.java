/*
 * Extends the loader's fluid tank so its capacity is written beside the fluid and read back on
 * load, so a saved capacity replaces the one given to the constructor.
 */
package com.lowdragmc.lowdraglib2.misc;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * The mod's fluid tank, which saves its capacity beside its fluid.
 */
public class FluidStorage extends FluidTank {
    public FluidStorage(int capacity) {
        super(capacity);
    }

    @Override
    public void serialize(ValueOutput output) {
        super.serialize(output);
        output.putInt("capacity", capacity);
    }

    @Override
    public void deserialize(ValueInput input) {
        super.deserialize(input);
        // A save without the key keeps the current capacity.
        capacity = input.getIntOr("capacity", capacity);
    }
}
