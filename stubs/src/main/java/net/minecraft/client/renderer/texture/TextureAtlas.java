// Stand-in for the game: the names of the texture atlases.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class TextureAtlas {
    /** The atlas of the block models' textures. */
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private TextureAtlas() {}
}
