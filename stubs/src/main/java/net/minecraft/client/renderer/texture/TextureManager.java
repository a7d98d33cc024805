// Stand-in for the game: the client's textures, one for each image location, made when first asked for.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(Identifier location) {
        return textures.computeIfAbsent(location, id -> new AbstractTexture(Minecraft.getInstance().getResourceManager().getResource(id)));
    }
}
