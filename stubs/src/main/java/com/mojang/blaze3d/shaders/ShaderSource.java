// Stand-in for the game's renderer: looks up the text of a shader, or null when it has none.
package com.mojang.blaze3d.shaders;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ShaderSource {
    @Nullable
    String get(Identifier id, ShaderType type);
}
