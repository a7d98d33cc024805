// Stand-in for the game: a kind of entity, which makes entities of its kind in a level.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    /** A new entity of this kind in the level, not yet added to it; the game gives null for kinds it cannot make. */
    @Nullable
    public T create(Level level, EntitySpawnReason reason) {
        return factory.apply(this, level);
    }
}
