package com.lowdragmc.lowdraglib2.gui.ui.data;

import lombok.Getter;
import net.minecraft.client.renderer.Lighting;

/**
 * How a scene's entities and block entities are shaded: as in a level, or as an item is in a GUI.
 */
public enum SceneLighting {
    LEVEL(Lighting.Entry.LEVEL),
    ITEMS_3D(Lighting.Entry.ITEMS_3D);

    /** The game's lighting set up for the scene's features. */
    @Getter
    private final Lighting.Entry entry;

    SceneLighting(Lighting.Entry entry) {
        this.entry = entry;
    }
}
