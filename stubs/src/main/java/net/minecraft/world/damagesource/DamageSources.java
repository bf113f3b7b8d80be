// Stand-in for Minecraft's DamageSources, not Minecraft's code.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource hotFloor = new DamageSource("hot_floor");

    public DamageSource hotFloor() {
        return hotFloor;
    }
}
