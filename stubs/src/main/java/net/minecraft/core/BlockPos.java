// Stand-in for the game: a block's position, equal by its coordinates.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Iterator;
import java.util.List;

/**
 * Three int coordinates, equal and hashed by value, with a mutable subclass that betweenClosed
 * reuses for each step. Unlike the game's codec, which writes an int stream (an int array tag
 * under the game's ops), this one writes a list of three ints.
 */
public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final Codec<BlockPos> CODEC = Codec.INT.listOf().comapFlatMap(
            list -> list.size() == 3 ? DataResult.success(new BlockPos(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Expected 3 coordinates, got " + list.size()),
            pos -> List.of(pos.getX(), pos.getY(), pos.getZ()));

    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Every position of the box between the two corners, corners included, x fastest; the iterator hands out one
     * position that it moves along, so a position kept past the next step is to be made {@link #immutable()}.
     */
    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        int sizeX = x1 - x0 + 1;
        int sizeY = y1 - y0 + 1;
        int count = sizeX * sizeY * (z1 - z0 + 1);
        return () -> new Iterator<>() {
            private final MutableBlockPos cursor = new MutableBlockPos(x0, y0, z0);
            private int index;

            @Override
            public boolean hasNext() {
                return index < count;
            }

            @Override
            public BlockPos next() {
                cursor.set(x0 + index % sizeX, y0 + index / sizeX % sizeY, z0 + index / (sizeX * sizeY));
                index++;
                return cursor;
            }
        };
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos immutable() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && x == pos.x && y == pos.y && z == pos.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos move(Direction direction) {
            x += direction.getStepX();
            y += direction.getStepY();
            z += direction.getStepZ();
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(x, y, z);
        }
    }
}
