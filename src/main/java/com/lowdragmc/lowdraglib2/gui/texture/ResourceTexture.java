package com.lowdragmc.lowdraglib2.gui.texture;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * An image file of the game's resources, drawn whole.
 */
public record ResourceTexture(Identifier location) implements IGuiTexture {
    /** Draws the game's texture of the image, from its texture manager. */
    @Override
    public void draw(GUIContext context, float x, float y, float width, float height) {
        var texture = Minecraft.getInstance().getTextureManager().getTexture(location);
        context.blit(RenderPipelines.GUI_TEXTURED, texture.getTextureView(), texture.getSampler(),
                x, y, x + width, y + height, 0, 0, 1, 1, 0xFFFFFFFF);
    }
}
