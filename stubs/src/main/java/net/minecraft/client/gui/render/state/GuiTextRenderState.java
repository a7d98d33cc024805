// Stand-in for the game: a line of text submitted to the GUI of one frame, in its font, its top left at (x, y), scaled from
// the font's line height, with the clip area in force as (left, top, right, bottom), or null when none is.
package net.minecraft.client.gui.render.state;

import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector4f;

public record GuiTextRenderState(Identifier font, String text, float x, float y, float scale, @Nullable Vector4f clip) {
}
