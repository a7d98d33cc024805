// Stand-in for the game's GPU API: a view of a texture, bound as a target or sampled; keeps its closed state.
// Like its texture, it is a view of the older renderer too.
package com.mojang.renderpearl.api.textures;

public class GpuTextureView extends com.mojang.blaze3d.textures.GpuTextureView {
    public GpuTextureView(GpuTexture texture) {
        super(texture);
    }

    @Override
    public GpuTexture texture() {
        return (GpuTexture) super.texture();
    }
}
