// Stand-in for the game's renderer: how a pipeline blends into its colour target.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
    TRANSLUCENT
}
