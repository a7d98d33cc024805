// Stand-in for the game: a count of one item with its data components; EMPTY is the empty slot.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;

/**
 * Holds an item, count and components; it counts as empty when it is EMPTY, air, or has count zero
 * or less.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** Saves a stack as {id, count, components}, and the empty stack as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            var map = new LinkedHashMap<T, T>();
            if (!stack.isEmpty()) {
                map.put(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
                map.put(ops.createString("count"), ops.createInt(stack.count));
                if (!stack.components.isEmpty()) {
                    map.put(ops.createString("components"), DataComponents.MAP_CODEC.encodeStart(ops, stack.components).getOrThrow());
                }
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            // Here any map without an id decodes as empty; the game treats only an empty map so.
            if (ops.get(input, "id").isError()) {
                return ops.getMapValues(input).map(entries -> Pair.of(EMPTY, input));
            }
            return ops.get(input, "id").flatMap(id -> BuiltInRegistries.ITEM.byNameCodec().parse(ops, id)).flatMap(item ->
                    ops.get(input, "count").flatMap(ops::getNumberValue).map(count -> {
                        var stack = new ItemStack(item, count.intValue());
                        ops.get(input, "components").flatMap(components -> DataComponents.MAP_CODEC.parse(ops, components))
                                .result().ifPresent(stack.components::putAll);
                        return Pair.of(stack, input);
                    }));
        }
    };

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public void grow(int amount) {
        count += amount;
    }

    public <T> T set(DataComponentType<T> type, T value) {
        @SuppressWarnings("unchecked")
        var old = (T) components.put(type, value);
        return old;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        var copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** Whether both are empty, or hold the same item in the same count with the same components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.item == b.item && a.count == b.count && a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components);
    }
}
