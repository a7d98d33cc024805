// Stand-in for the loader: posted on the game bus when the client stops.
package net.neoforged.neoforge.client.event.lifecycle;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

public class ClientStoppingEvent extends Event {
    /** The stopping client; the stand-in's listeners ask nothing of it, so it is not kept. */
    public ClientStoppingEvent(Minecraft client) {
    }
}
