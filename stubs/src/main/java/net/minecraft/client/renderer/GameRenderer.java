// Stand-in for the game: the renderer of a frame, holding what the frame draws, the lighting models are shaded with and
// the lightmap.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final GameRenderState gameRenderState = new GameRenderState();
    private final Lighting lighting = new Lighting();
    private final LightTexture lightTexture = new LightTexture();

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public Lighting getLighting() {
        return lighting;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }
}
