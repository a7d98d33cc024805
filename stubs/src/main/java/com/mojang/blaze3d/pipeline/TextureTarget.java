// Stand-in for the game's renderer: a render target that makes its own textures at the given size.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

import org.jetbrains.annotations.Nullable;

public class TextureTarget extends RenderTarget {
    public TextureTarget(@Nullable String label, int width, int height, boolean useDepth, GpuFormat format) {
        super(label, useDepth, format);
        createBuffers(width, height);
    }
}
