// Stand-in for the loader: an amount of one fluid with its data components; EMPTY holds none.
package net.neoforged.neoforge.fluids;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Components are kept in a plain map rather than the game's patched component map, so equality and
 * copies compare exactly the components set on each stack.
 */
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    /** Saves a stack as {id, amount, components}, and the empty stack as an empty map. */
    public static final Codec<FluidStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(FluidStack stack, DynamicOps<T> ops, T prefix) {
            var map = new LinkedHashMap<T, T>();
            if (!stack.isEmpty()) {
                map.put(ops.createString("id"), ops.createString(BuiltInRegistries.FLUID.getKey(stack.fluid).toString()));
                map.put(ops.createString("amount"), ops.createInt(stack.amount));
                if (!stack.components.isEmpty()) {
                    map.put(ops.createString("components"), DataComponents.MAP_CODEC.encodeStart(ops, stack.components).getOrThrow());
                }
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<FluidStack, T>> decode(DynamicOps<T> ops, T input) {
            if (ops.get(input, "id").isError()) {
                return ops.getMapValues(input).map(entries -> Pair.of(EMPTY, input));
            }
            return ops.get(input, "id").flatMap(id -> BuiltInRegistries.FLUID.byNameCodec().parse(ops, id)).flatMap(fluid ->
                    ops.get(input, "amount").flatMap(ops::getNumberValue).map(amount -> {
                        var stack = new FluidStack(fluid, amount.intValue());
                        ops.get(input, "components").flatMap(components -> DataComponents.MAP_CODEC.parse(ops, components))
                                .result().ifPresent(stack.components::putAll);
                        return Pair.of(stack, input);
                    }));
        }
    };

    private final Fluid fluid;
    private int amount;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean isEmpty() {
        return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0;
    }

    public void grow(int amount) {
        this.amount += amount;
    }

    public void shrink(int amount) {
        this.amount -= amount;
    }

    /**
     * A null value is stored here as an entry, whereas setting null on the game's component map
     * removes the component.
     */
    public <T> T set(DataComponentType<T> type, T value) {
        @SuppressWarnings("unchecked")
        var old = (T) components.put(type, value);
        return old;
    }

    public FluidStack copy() {
        return copyWithAmount(amount);
    }

    public FluidStack copyWithAmount(int amount) {
        if (isEmpty()) {
            return EMPTY;
        }
        var copy = new FluidStack(fluid, amount);
        copy.components.putAll(components);
        return copy;
    }

    /** Whether both hold the same fluid with the same components, whatever their amounts. */
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        return a.getFluid() == b.getFluid() && a.components.equals(b.components);
    }

    /** Whether both are empty, or hold the same fluid in the same amount with the same components. */
    public static boolean matches(FluidStack a, FluidStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return isSameFluidSameComponents(a, b) && a.amount == b.amount;
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + getFluid() + (components.isEmpty() ? "" : " " + components);
    }
}
