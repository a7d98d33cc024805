// Stand-in for the game: why an entity is made.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    COMMAND
}
