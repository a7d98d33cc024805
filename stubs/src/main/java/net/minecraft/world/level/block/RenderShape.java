// Stand-in for the game: how a block is drawn: by its block model, or not as part of its section at all.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
