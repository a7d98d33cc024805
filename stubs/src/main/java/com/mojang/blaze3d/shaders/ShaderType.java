// Stand-in for the game's renderer: the stage a shader source is for.
package com.mojang.blaze3d.shaders;

public enum ShaderType {
    VERTEX,
    FRAGMENT
}
