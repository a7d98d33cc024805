// Stand-in for the game's GPU API: how a sampler filters texels.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST
}
