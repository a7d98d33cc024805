// Stand-in for the game: the data component kinds, and a stack's components saved as a map by name.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * Only the custom-name kind exists here, saved as a plain string through getString, so a
 * translatable name reads back as a literal of its key; the game has many kinds and keeps a text's
 * structure.
 */
public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name",
            Codec.STRING.xmap(Component::literal, Component::getString));

    private static final Map<String, DataComponentType<?>> TYPES = Map.of(CUSTOM_NAME.name(), CUSTOM_NAME);

    /** A stack's components, kept in the order they were set. */
    public static final Codec<Map<DataComponentType<?>, Object>> MAP_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Object> input, DynamicOps<T> ops, T prefix) {
            var map = new LinkedHashMap<T, T>();
            for (var entry : input.entrySet()) {
                var value = ((Codec<Object>) entry.getKey().codec()).encodeStart(ops, entry.getValue());
                if (value.isError()) {
                    return value;
                }
                map.put(ops.createString(entry.getKey().name()), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Object>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                var components = new LinkedHashMap<DataComponentType<?>, Object>();
                for (var entry : entries.toList()) {
                    var name = ops.getStringValue(entry.getFirst()).result().orElse("");
                    var type = TYPES.get(name);
                    if (type == null) {
                        return DataResult.error(() -> "Unknown component " + name);
                    }
                    var value = type.codec().parse(ops, entry.getSecond());
                    if (value.isError()) {
                        return DataResult.error(() -> value.errorMessage().orElseThrow());
                    }
                    components.put(type, value.getOrThrow());
                }
                return DataResult.success(Pair.of(components, input));
            });
        }
    };

    private DataComponents() {}
}
