// Stand-in for Minecraft's DamageSource, not Minecraft's code.
package net.minecraft.world.damagesource;

public class DamageSource {
    private final String type;

    public DamageSource(String type) {
        this.type = type;
    }

    public String type() { return type; }
}
