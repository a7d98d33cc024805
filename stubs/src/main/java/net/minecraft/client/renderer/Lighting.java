// Stand-in for the game: the light directions models are shaded with, set up for what is drawn next; the stand-in
// renderer shades nothing.
package net.minecraft.client.renderer;

public class Lighting {
    public enum Entry {
        LEVEL,
        ITEMS_3D
    }

    public void setupFor(Entry entry) {
    }
}
