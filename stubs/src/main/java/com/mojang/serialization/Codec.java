// Stand-in for Mojang's serialization library: turns a value into a format's data and back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(value -> DataResult.success(to.apply(value)), from);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        var base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return base.encode(from.apply(input), ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return base.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst())
                        .map(value -> Pair.of((S) value, pair.getSecond())));
            }
        };
    }

    default Codec<List<A>> listOf() {
        var element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                var encoded = new ArrayList<T>(input.size());
                for (var value : input) {
                    var result = element.encodeStart(ops, value);
                    if (result.isError()) {
                        return result;
                    }
                    encoded.add(result.getOrThrow());
                }
                // The prefix is ignored, where the library builds the list onto it.
                return DataResult.success(ops.createList(encoded.stream()));
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    var values = new ArrayList<A>();
                    for (var item : stream.toList()) {
                        var result = element.parse(ops, item);
                        // Decoding stops at the first bad element and gives no partial list, where
                        // the library goes on and keeps the elements that did decode.
                        if (result.isError()) {
                            return DataResult.error(() -> result.errorMessage().orElseThrow());
                        }
                        values.add(result.getOrThrow());
                    }
                    return DataResult.success(Pair.of(values, input));
                });
            }
        };
    }

    /**
     * Encoding ignores the prefix and uses createNumeric, and decoding gives the whole input as
     * the remainder; the library merges into the prefix, calls the type's own method such as
     * createInt, and gives ops.empty().
     */
    private static <A> Codec<A> primitive(Function<Number, A> fromNumber, Function<A, Number> toNumber) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(ops.createNumeric(toNumber.apply(input)));
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(number -> Pair.of(fromNumber.apply(number), input));
            }
        };
    }

    Codec<Integer> INT = primitive(Number::intValue, value -> value);
    Codec<Long> LONG = primitive(Number::longValue, value -> value);
    Codec<Float> FLOAT = primitive(Number::floatValue, value -> value);
    Codec<Double> DOUBLE = primitive(Number::doubleValue, value -> value);
    Codec<Boolean> BOOL = primitive(number -> number.byteValue() != 0, value -> (byte) (value ? 1 : 0));
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createString(input));
        }

        @Override
        public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).map(value -> Pair.of(value, input));
        }
    };
}
