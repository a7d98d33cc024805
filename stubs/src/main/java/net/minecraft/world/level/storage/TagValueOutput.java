// Stand-in for the game: a ValueOutput writing into a CompoundTag through codecs and NbtOps.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

/**
 * Encodes values into a compound through codecs with plain NbtOps, ignoring the lookup, where the
 * game uses registry-aware ops.
 */
public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag output;

    private TagValueOutput(ProblemReporter reporter, CompoundTag output) {
        this.reporter = reporter;
        this.output = output;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresentOrElse(
                tag -> output.put(key, tag), () -> reporter.report("Failed to store " + key));
    }

    @Override
    public ValueOutputList childrenList(String key) {
        var list = new ListTag();
        output.put(key, list);
        return () -> {
            var child = new CompoundTag();
            list.add(child);
            return new TagValueOutput(reporter, child);
        };
    }

    public CompoundTag buildResult() {
        return output;
    }
}
