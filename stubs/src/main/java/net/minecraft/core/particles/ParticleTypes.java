// Stand-in for Minecraft's ParticleTypes, not Minecraft's code.
package net.minecraft.core.particles;

/**
 * Each constant is a bare instance that is registered nowhere, whereas Minecraft registers every
 * particle type in its particle registry.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType();
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType();
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType();
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType();
    public static final SimpleParticleType LAVA = new SimpleParticleType();
    public static final SimpleParticleType PORTAL = new SimpleParticleType();
    public static final SimpleParticleType SMALL_FLAME = new SimpleParticleType();
    public static final SimpleParticleType SMOKE = new SimpleParticleType();
    public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType();
    public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType();
    public static final SimpleParticleType WAX_OFF = new SimpleParticleType();

    private ParticleTypes() {}
}
