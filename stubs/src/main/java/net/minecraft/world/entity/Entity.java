// Stand-in for the game: an entity in a level, at a position. The stand-in ticks no entity, so its motion and gravity
// are not kept.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private double x;
    private double y;
    private double z;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setNoGravity(boolean noGravity) {
    }

    public void setDeltaMovement(Vec3 motion) {
    }
}
