/*
 * Holds a value type for the managed-map tests that saves an int and a string through the loader's
 * value output and reads them back.
 */
package com.lowdragmc.lowdraglib2.test.gametest.syncdata;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * Values kept in managed maps.
 */
public final class MapSerializationGameTest {
    private MapSerializationGameTest() {}

    /** A value changed in place and saved the loader's way. */
    public static class NestedReadOnly implements ValueIOSerializable {
        /**
         * Public and mutable, so a test can change the value in place.
         */
        public int counter;
        public String label;

        public NestedReadOnly(int counter, String label) {
            this.counter = counter;
            this.label = label;
        }

        @Override
        public void serialize(ValueOutput output) {
            output.putInt("counter", counter);
            output.store("label", Codec.STRING, label);
        }

        @Override
        public void deserialize(ValueInput input) {
            // A missing entry reads back as 0 or the empty string instead of failing, so a tag
            // without them still loads.
            counter = input.getIntOr("counter", 0);
            label = input.read("label", Codec.STRING).orElse("");
        }
    }
}
