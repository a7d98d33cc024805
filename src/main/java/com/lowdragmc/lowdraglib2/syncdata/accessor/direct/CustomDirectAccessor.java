package com.lowdragmc.lowdraglib2.syncdata.accessor.direct;

import com.lowdragmc.lowdraglib2.syncdata.accessor.ManagedAccessor;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value that is replaced rather than changed in place, saved through its codec. Its own mark is
 * a copy made by copyMark, else with codecMark its encoding, else the value itself; the mark is
 * compared by equals with the value, or with codecMark with the value's encoding.
 */
public class CustomDirectAccessor<T> extends ManagedAccessor<T> {
    private final Class<T> type;
    private final boolean codecMark;
    private final Codec<T> codec;
    private final StreamCodec<? super ByteBuf, T> streamCodec;
    private final @Nullable Function<T, ? extends T> copyMark;

    public CustomDirectAccessor(Class<T> type, boolean codecMark, Codec<T> codec, StreamCodec<? super ByteBuf, T> streamCodec,
                                @Nullable Function<T, ? extends T> copyMark) {
        this.type = type;
        this.codecMark = codecMark;
        this.codec = codec;
        this.streamCodec = streamCodec;
        this.copyMark = copyMark;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    @Override
    protected Object obtainOwnMark(@NotNull T value) {
        if (copyMark != null) {
            return copyMark.apply(value);
        }
        return codecMark ? write(value) : value;
    }

    @Override
    protected boolean isOwnMarkDifferent(@NotNull Object managedMark, @NotNull T value) {
        // An encoding equal to the format's empty value is a mark like any other.
        return !Objects.equals(managedMark, copyMark == null && codecMark ? write(value) : value);
    }

    @Override
    public Tag write(@NotNull T value) {
        return codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
    }

    @Override
    public T read(Tag tag, @Nullable T current) {
        return codec.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }

    /** Names the parts in any order; the mark named last wins. */
    public static final class Builder<T> {
        private final Class<T> type;
        private Codec<T> codec;
        private StreamCodec<? super ByteBuf, T> streamCodec;
        private boolean codecMark;
        private @Nullable Function<T, ? extends T> copyMark;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> codec(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> streamCodec(StreamCodec<? super ByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** Marks are the value's encoding by the codec. */
        public Builder<T> codecMark() {
            codecMark = true;
            copyMark = null;
            return this;
        }

        /** Marks are copies made by the function. */
        public Builder<T> copyMark(Function<T, ? extends T> copy) {
            codecMark = false;
            copyMark = copy;
            return this;
        }

        public CustomDirectAccessor<T> build() {
            return new CustomDirectAccessor<>(type, codecMark, Objects.requireNonNull(codec, "codec"), streamCodec, copyMark);
        }
    }
}
