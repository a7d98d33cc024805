// Stand-in for the game: the server-synced menu behind a container screen.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
