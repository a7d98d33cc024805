// Stand-in for the game's GPU API: a texture; it keeps its format, size and closed state and holds no texels.
// The newer API's textures are the older renderer's too, so a target drawn with the newer API is shown with the older.
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture extends com.mojang.blaze3d.textures.GpuTexture {
    public GpuTexture(GpuFormat format, int width, int height) {
        super(format, width, height);
    }

    @Override
    public GpuFormat getFormat() {
        return (GpuFormat) super.getFormat();
    }
}
