// Stand-in for the game's renderer: the kind of a pipeline's uniform.
package com.mojang.blaze3d.shaders;

public enum UniformType {
    UNIFORM_BUFFER
}
