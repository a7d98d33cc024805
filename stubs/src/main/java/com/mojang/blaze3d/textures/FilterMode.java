// Stand-in for the game's renderer: how a sampler filters texels.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
