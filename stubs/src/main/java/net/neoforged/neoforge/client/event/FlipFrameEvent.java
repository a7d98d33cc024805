// Stand-in for the loader: posted on the game bus when a rendered frame is presented.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class FlipFrameEvent extends Event {
}
