// Stand-in for the game's GPU API: records clears and render passes; the stand-in renderer draws nothing.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4fc;

public class CommandEncoder {
    public void clearColorTexture(GpuTexture texture, Vector4fc color) {
        if (texture.isClosed()) {
            throw new IllegalStateException("cannot clear a closed texture");
        }
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Vector4fc> clearColor,
                                       @Nullable GpuTextureView depth, OptionalDouble clearDepth) {
        if (color.isClosed() || depth != null && depth.isClosed()) {
            throw new IllegalStateException(label.get() + " targets a closed texture view");
        }
        return new RenderPass();
    }
}
