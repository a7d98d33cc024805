// Stand-in for the game: the level renderer, with the constants the mod reads and how it draws its terrain.
package net.minecraft.client.renderer;

public class LevelRenderer {
    /** How many transmittance targets order-independent transparency writes. */
    public static final int OIT_TRANSMITTANCE_TARGET_COUNT = 2;

    /** Whether terrain is drawn with multi-draw indirect, chunk sections read as instances; the stand-in does not. */
    private boolean usingMultiDrawIndirectForTerrain;
}
