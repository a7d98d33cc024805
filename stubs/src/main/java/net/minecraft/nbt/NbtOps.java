// Stand-in for the game's NBT tags: codecs reading and writing tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Turns codec values into tags and back. Unlike the game's ops, which make an array tag from a
 * list of only bytes, ints or longs, these always build a ListTag.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number number) {
        return switch (number) {
            case Byte value -> ByteTag.valueOf(value);
            case Short value -> ShortTag.valueOf(value);
            case Integer value -> IntTag.valueOf(value);
            case Long value -> LongTag.valueOf(value);
            case Float value -> FloatTag.valueOf(value);
            default -> DoubleTag.valueOf(number.doubleValue());
        };
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        var list = new ListTag();
        input.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<Tag, Tag> map) {
        var compound = new CompoundTag();
        map.forEach((key, value) -> compound.put(((StringTag) key).value(), value));
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric ? DataResult.success(numeric.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag list ? DataResult.success(list.stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        return input instanceof CompoundTag compound
                ? DataResult.success(compound.keySet().stream().map(key -> Pair.of(createString(key), compound.get(key))))
                : DataResult.error(() -> "Not a map: " + input);
    }
}
