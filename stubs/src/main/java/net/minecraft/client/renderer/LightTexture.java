// Stand-in for the game: the lightmap, 16 by 16 texels of block light by sky light, sampled by lit draws.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.AbstractTexture;

public class LightTexture extends AbstractTexture {
    public LightTexture() {
        super("Light Texture", 16, 16);
    }
}
