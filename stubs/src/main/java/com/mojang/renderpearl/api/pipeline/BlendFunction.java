// Stand-in for the game's GPU API: how a pipeline blends into a colour target.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFunction {
    TRANSLUCENT
}
