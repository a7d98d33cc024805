// Stand-in for the game: the level renderer's constants that the mod reads.
package net.minecraft.client.renderer;

public class LevelRenderer {
    /** How many transmittance targets order-independent transparency writes. */
    public static final int OIT_TRANSMITTANCE_TARGET_COUNT = 2;
}
