// Stand-in for the loader: an event posted on a mod's own bus rather than the game's.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
