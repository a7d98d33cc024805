// Stand-in for Mojang's serialization library: how one data format builds and reads values.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number number);

    default T createInt(int value) {
        return createNumeric(value);
    }

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Map<T, T> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<com.mojang.datafixers.util.Pair<T, T>>> getMapValues(T input);

    /** The value under key in a map. */
    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(entries -> entries
                .filter(entry -> getStringValue(entry.getFirst()).result().filter(key::equals).isPresent())
                .findFirst().map(entry -> DataResult.success(entry.getSecond()))
                .orElseGet(() -> DataResult.error(() -> "No key " + key)));
    }

    /** The same value in another format. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // The library leaves convertTo to each format; this stub gives one default that tries
        // empty, number, string, list and then map, in that order, and throws
        // IllegalStateException when the input is none of them.
        if (input.equals(empty())) {
            return outOps.empty();
        }
        var number = getNumberValue(input);
        if (!number.isError()) {
            return outOps.createNumeric(number.getOrThrow());
        }
        var string = getStringValue(input);
        if (!string.isError()) {
            return outOps.createString(string.getOrThrow());
        }
        var list = getStream(input);
        if (!list.isError()) {
            return outOps.createList(list.getOrThrow().map(item -> convertTo(outOps, item)));
        }
        var map = new java.util.LinkedHashMap<U, U>();
        getMapValues(input).getOrThrow().forEach(entry -> map.put(convertTo(outOps, entry.getFirst()), convertTo(outOps, entry.getSecond())));
        return outOps.createMap(map);
    }
}
