// Stand-in for the game's renderer: the texel formats of textures made directly on the device.
package com.mojang.blaze3d.textures;

public enum TextureFormat {
    RED8
}
