/*
 * Adds a kind and an optional value to the base declaration and reads declarations back. Saving
 * writes the base fields, then the kind by enum name, then the value. The value is written only
 * when its type has a codec in VALUE_CODECS and it is non-null. Loading reverses this and restores
 * the description as well.
 */
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.variable;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.variable.VariableKind;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.GraphModel;
import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

/**
 * A graph variable with its kind and value.
 */
public class VariableDeclarationModel extends VariableDeclarationModelBase {
    private static final Codec<VariableKind> KIND_CODEC = Codec.STRING.xmap(VariableKind::valueOf, VariableKind::name);
    /** The types whose values are saved with the variable. */
    private static final Map<Class<?>, Codec<?>> VALUE_CODECS = Map.of(
            boolean.class, Codec.BOOL, int.class, Codec.INT, long.class, Codec.LONG,
            float.class, Codec.FLOAT, double.class, Codec.DOUBLE, String.class, Codec.STRING);

    private final VariableKind kind;
    @Nullable
    private final Object value;

    public VariableDeclarationModel(GraphModel graphModel, UUID uid, String name, Class<?> type,
                                    @Nullable Object value, VariableKind kind) {
        super(graphModel, uid, name, type);
        this.value = value;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void save(ValueOutput output) {
        super.save(output);
        output.store("kind", KIND_CODEC, kind);
        // The unchecked cast holds because each class in the map is paired with a codec for that
        // class or its boxed form. A type outside the map, such as a list, saves no value.
        var codec = (Codec<Object>) VALUE_CODECS.get(type);
        if (codec != null && value != null) {
            output.store("value", codec, value);
        }
    }

    /**
     * Reads a variable saved by {@link #save}; empty when its uid, name, type or kind is missing.
     */
    public static Optional<VariableDeclarationModel> load(GraphModel graphModel, ValueInput input) {
        var uid = input.read("uid", UUID_CODEC);
        var name = input.read("name", Codec.STRING);
        var type = input.read("type", TYPE_CODEC);
        var kind = input.read("kind", KIND_CODEC);
        // A missing required field rejects the whole entry, and the graph's reader then skips it.
        if (uid.isEmpty() || name.isEmpty() || type.isEmpty() || kind.isEmpty()) {
            return Optional.empty();
        }
        var codec = VALUE_CODECS.get(type.get());
        // A missing or unreadable value loads as null, as does any value whose type has no codec.
        var value = codec == null ? null : input.read("value", codec).orElse(null);
        var variable = new VariableDeclarationModel(graphModel, uid.get(), name.get(), type.get(), value, kind.get());
        // Assigned directly rather than through setDescription, so loading records no change.
        variable.description = input.read("description", Codec.STRING).orElse("");
        return Optional.of(variable);
    }
}
