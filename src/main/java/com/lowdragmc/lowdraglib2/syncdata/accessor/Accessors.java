/*
 * Maps a managed field's declared type to the accessor that saves, loads and watches it. forField
 * checks for a ManagedCodec first. Otherwise, of walks the type and builds accessors for arrays,
 * collections and maps from the accessors of their element, key and value types. For example,
 * Map<String, List<Integer>> yields a MapAccessor over a CollectionAccessor over an Integer codec
 * accessor. Types with none of these shapes fall back to an enum codec or the fixed codec table,
 * and anything else is refused with an IllegalArgumentException.
 */
package com.lowdragmc.lowdraglib2.syncdata.accessor;

import com.lowdragmc.lowdraglib2.syncdata.IManaged;
import com.lowdragmc.lowdraglib2.syncdata.accessor.direct.CustomDirectAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.INBTSerializableReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.ValueIOSerializableReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ManagedCodec;
import com.mojang.serialization.Codec;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.common.util.ValueIOSerializable;
import net.neoforged.neoforge.fluids.FluidStack;

import org.joml.Vector3f;

/**
 * Picks the accessor of a managed field from its declared type.
 */
public final class Accessors {
    /** The codecs of the value types that are replaced rather than changed in place. */
    private static final Map<Class<?>, Codec<?>> CODECS = Map.ofEntries(
            Map.entry(int.class, Codec.INT), Map.entry(Integer.class, Codec.INT),
            Map.entry(long.class, Codec.LONG), Map.entry(Long.class, Codec.LONG),
            Map.entry(float.class, Codec.FLOAT), Map.entry(Float.class, Codec.FLOAT),
            Map.entry(double.class, Codec.DOUBLE), Map.entry(Double.class, Codec.DOUBLE),
            Map.entry(boolean.class, Codec.BOOL), Map.entry(Boolean.class, Codec.BOOL),
            Map.entry(String.class, Codec.STRING),
            Map.entry(UUID.class, Codec.STRING.xmap(UUID::fromString, UUID::toString)),
            Map.entry(Identifier.class, Codec.STRING.xmap(Identifier::parse, Identifier::toString)),
            Map.entry(Item.class, BuiltInRegistries.ITEM.byNameCodec()),
            Map.entry(BlockState.class, BlockState.CODEC),
            Map.entry(ItemStack.class, ItemStack.OPTIONAL_CODEC),
            Map.entry(FluidStack.class, FluidStack.OPTIONAL_CODEC),
            Map.entry(BlockPos.class, BlockPos.CODEC),
            Map.entry(Vector3f.class, ExtraCodecs.VECTOR3F));

    private Accessors() {}

    /** The accessor of a field, through its {@link ManagedCodec} if it names one. */
    public static ManagedAccessor<Object> forField(Field field) throws ReflectiveOperationException {
        var managedCodec = field.getAnnotation(ManagedCodec.class);
        if (managedCodec == null) {
            return of(field.getGenericType());
        }
        // getDeclaredMethod searches only the field's own class, not its superclasses, and only
        // for a method with no parameters. Invoking it with a null receiver needs the method to be
        // static, else invoke throws.
        var method = field.getDeclaringClass().getDeclaredMethod(managedCodec.value());
        method.setAccessible(true);
        // The raw field type is passed, so the codec's generics are not checked against it; the
        // resulting accessor marks values by their encoding.
        return direct(field.getType(), (Codec<?>) method.invoke(null));
    }

    @SuppressWarnings("unchecked")
    public static ManagedAccessor<Object> of(Type type) {
        var raw = raw(type);
        ManagedAccessor<?> accessor;
        // The order of these tests settles overlaps. A type that is both a Collection and IManaged
        // gets a CollectionAccessor, and the codec table is reached only by types matching none of
        // the shapes.
        if (raw.isArray()) {
            // The component is already a Class, so the element accessor recurses on it directly:
            // int[][] gives an ArrayAccessor over an ArrayAccessor over the int codec.
            accessor = new ArrayAccessor(raw.getComponentType(), of(raw.getComponentType()));
        } else if (Collection.class.isAssignableFrom(raw)) {
            var element = argument(type, 0);
            accessor = new CollectionAccessor(raw, raw(element), of(element));
        } else if (Map.class.isAssignableFrom(raw)) {
            var key = argument(type, 0);
            var value = argument(type, 1);
            accessor = new MapAccessor(raw(key), of(key), raw(value), of(value));
        } else if (IManaged.class.isAssignableFrom(raw)) {
            accessor = new ManagedObjectAccessor();
        } else if (ValueIOSerializable.class.isAssignableFrom(raw)) {
            accessor = new ValueIOSerializableReadOnlyAccessor();
        } else if (INBTSerializable.class.isAssignableFrom(raw)) {
            accessor = new INBTSerializableReadOnlyAccessor();
        } else {
            // CODECS is looked up by exact class, so a subclass of a listed type finds nothing and
            // is refused below.
            var codec = raw.isEnum() ? enumCodec(raw) : CODECS.get(raw);
            if (codec == null) {
                throw new IllegalArgumentException("No accessor for a managed " + type.getTypeName());
            }
            accessor = direct(raw, codec);
        }
        return (ManagedAccessor<Object>) accessor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ManagedAccessor<Object> direct(Class<?> type, Codec<?> codec) {
        return CustomDirectAccessor.builder((Class) type).codec(codec).codecMark().build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Codec<?> enumCodec(Class<?> type) {
        // Constants are saved by name; a loaded name with no matching constant makes Enum.valueOf
        // throw.
        return Codec.STRING.xmap(name -> Enum.valueOf((Class) type, name), value -> ((Enum<?>) value).name());
    }

    private static Class<?> raw(Type type) {
        // Only a Class or a ParameterizedType is expected here; a wildcard, type variable or
        // generic array type fails the cast with ClassCastException.
        return type instanceof ParameterizedType parameterized ? (Class<?>) parameterized.getRawType() : (Class<?>) type;
    }

    private static Type argument(Type type, int index) {
        // A raw List or Map has no type arguments to build element accessors from, so it is
        // refused here.
        if (!(type instanceof ParameterizedType parameterized)) {
            throw new IllegalArgumentException("A managed " + type.getTypeName() + " needs its type arguments");
        }
        return parameterized.getActualTypeArguments()[index];
    }
}
