// Stand-in for the game: a ValueInput reading from a CompoundTag through codecs and NbtOps.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

/**
 * Parses keyed tags through codecs with plain NbtOps, ignoring create's lookup, where the game
 * uses registry-aware ops from it.
 */
public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter reporter, CompoundTag input) {
        this.reporter = reporter;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        var tag = input.get(key);
        if (tag == null) {
            return Optional.empty();
        }
        var result = codec.parse(NbtOps.INSTANCE, tag);
        result.errorMessage().ifPresent(message -> reporter.report(key + ": " + message));
        return result.result();
    }

    @Override
    public Iterable<ValueInput> childrenListOrEmpty(String key) {
        if (!(input.get(key) instanceof ListTag list)) {
            return List.of();
        }
        return list.stream().filter(CompoundTag.class::isInstance)
                .map(child -> (ValueInput) new TagValueInput(reporter, (CompoundTag) child)).toList();
    }
}
