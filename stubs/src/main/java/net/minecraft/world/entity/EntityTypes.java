// Stand-in for the game: the kinds of entity the mod's code names.
package net.minecraft.world.entity;

public final class EntityTypes {
    public static final EntityType<Entity> SNOWBALL = new EntityType<>(Entity::new);

    private EntityTypes() {}
}
