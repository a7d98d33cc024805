// Stand-in for the loader: a fixed number of item slots, saved the loader's way.
package net.neoforged.neoforge.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * Holds only a list of slots to get and set, without the loader's insertion, extraction and slot
 * limits; loading replaces the list with the saved one, so the slot count follows the saved data.
 */
public class ItemStackHandler implements ValueIOSerializable, INBTSerializable<CompoundTag> {
    protected List<ItemStack> stacks;

    public ItemStackHandler() {
        this(1);
    }

    public ItemStackHandler(int size) {
        stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public void setSize(int size) {
        stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public int getSlots() {
        return stacks.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    protected void onContentsChanged(int slot) {
    }

    @Override
    public void serialize(ValueOutput output) {
        output.store("items", ItemStack.OPTIONAL_CODEC.listOf(), stacks);
    }

    @Override
    public void deserialize(ValueInput input) {
        stacks = new ArrayList<>(input.read("items", ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of()));
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, provider);
        serialize(output);
        return output.buildResult();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        deserialize(TagValueInput.create(ProblemReporter.DISCARDING, provider, nbt));
    }
}
