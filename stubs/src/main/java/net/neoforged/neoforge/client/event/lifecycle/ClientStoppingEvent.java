// Stand-in for the loader: posted on the game bus when the client stops.
package net.neoforged.neoforge.client.event.lifecycle;

import net.neoforged.bus.api.Event;

public class ClientStoppingEvent extends Event {
}
