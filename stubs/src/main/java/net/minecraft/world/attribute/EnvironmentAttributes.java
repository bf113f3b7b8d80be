// Stand-in for Minecraft's EnvironmentAttributes, not Minecraft's code.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    /** Degrees from noon (0 = sun overhead, 180 = midnight). */
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("sun_angle", 0.0f);

    private EnvironmentAttributes() {}
}
