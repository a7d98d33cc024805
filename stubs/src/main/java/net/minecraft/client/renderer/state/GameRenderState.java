// Stand-in for the game: what one frame draws; here its GUI part.
package net.minecraft.client.renderer.state;

import net.minecraft.client.gui.render.state.GuiRenderState;

public class GameRenderState {
    public final GuiRenderState guiRenderState = new GuiRenderState();
}
