// Stand-in for the loader: events about the open screen, posted on the game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
    /** Around the drawing of the screen. */
    public abstract static class Render extends ScreenEvent {
        /** Posted before the screen draws. */
        public static class Pre extends Render {
        }
    }
}
