// Stand-in for the game: the client's textures by location; the stand-in reads no image file, and each texture is a GPU texture object of 16 by 16 pixels.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /** The texture at the location, made on first use. */
    public AbstractTexture getTexture(Identifier location) {
        return textures.computeIfAbsent(location, l -> new AbstractTexture(l.toString()));
    }
}
