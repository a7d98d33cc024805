// Stand-in for the game: the client's textures by name; the stand-in makes an empty 16 by 16 texture for a name the
// first time it is asked for, as it loads no image.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private static final int SIZE = 16;

    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(Identifier name) {
        return textures.computeIfAbsent(name, n -> new AbstractTexture(n.toString(), SIZE, SIZE));
    }
}
