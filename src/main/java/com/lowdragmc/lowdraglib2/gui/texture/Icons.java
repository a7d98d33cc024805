/*
 * Makes one shared texture per icon name when the class loads, each pointing at a PNG in the mod's
 * textures/gui/icon folder and drawn whole by ResourceTexture.
 */
package com.lowdragmc.lowdraglib2.gui.texture;

import com.lowdragmc.lowdraglib2.LDLib2;

/**
 * The mod's icon images.
 */
public final class Icons {
    public static final ResourceTexture ADD = icon("add");
    public static final ResourceTexture REMOVE = icon("remove");
    public static final ResourceTexture COPY = icon("copy");
    public static final ResourceTexture EYE = icon("eye");
    public static final ResourceTexture EDIT_FILE = icon("edit_file");
    public static final ResourceTexture PALETTE = icon("palette");
    public static final ResourceTexture IMAGE = icon("image");
    public static final ResourceTexture DOWN_ARROW_NO_BAR = icon("down_arrow_no_bar");
    public static final ResourceTexture FOLDER = icon("folder");
    public static final ResourceTexture FILE = icon("file");

    private Icons() {}

    private static ResourceTexture icon(String name) {
        // "add" becomes textures/gui/icon/add.png in the mod's namespace, so each new constant
        // needs its image file of that name there.
        return new ResourceTexture(LDLib2.id("textures/gui/icon/" + name + ".png"));
    }
}
