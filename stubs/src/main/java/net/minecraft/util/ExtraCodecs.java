// Stand-in for the game: codecs for the JOML types, as lists of numbers.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

import org.joml.Vector2f;
import org.joml.Vector2fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Reads and writes vectors as float lists, failing on any list of the wrong length.
 */
public final class ExtraCodecs {
    private ExtraCodecs() {}

    public static final Codec<Vector2fc> VECTOR2F = Codec.FLOAT.listOf().comapFlatMap(
            list -> list.size() == 2 ? DataResult.success(new Vector2f(list.get(0), list.get(1)))
                    : DataResult.error(() -> "Expected 2 numbers, got " + list.size()),
            vector -> List.of(vector.x(), vector.y()));

    public static final Codec<Vector3fc> VECTOR3F = Codec.FLOAT.listOf().comapFlatMap(
            list -> list.size() == 3 ? DataResult.success(new Vector3f(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Expected 3 numbers, got " + list.size()),
            vector -> List.of(vector.x(), vector.y(), vector.z()));
}
