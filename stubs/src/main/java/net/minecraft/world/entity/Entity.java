// Stand-in for Minecraft's Entity, not Minecraft's code.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private boolean removed;
    private boolean shiftKeyDown;
    private float yRot;
    private final Set<String> tags = new LinkedHashSet<>();

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }

    /**
     * Gives the class's simple name here; Minecraft gives the custom name if set, else the entity
     * type's name.
     */
    public Component getName() {
        return Component.literal(getClass().getSimpleName());
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYRot(float yRot) { this.yRot = yRot; }

    /** The horizontal direction faced: yaw 0 south, 90 west, 180 north, 270 east. */
    public Direction getDirection() {
        int q = Math.floorMod(Math.round(yRot / 90f), 4);
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[q];
    }

    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    /** A 0.6 x 1.8 box standing at the position. */
    public AABB getBoundingBox() {
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    /**
     * Reads the fluid at the block position on each call; Minecraft returns a flag its tick
     * updates.
     */
    public boolean isInWater() {
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public Set<String> entityTags() { return tags; }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }
}
