// Stand-in for the game: the blocks the mod's code names.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers each block under the default namespace; air and chest get the invisible shape.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(RenderShape.INVISIBLE));
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block GOLD_BLOCK = register("gold_block", new Block());
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block());
    public static final Block CHEST = register("chest", new ChestBlock());

    private Blocks() {}

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
