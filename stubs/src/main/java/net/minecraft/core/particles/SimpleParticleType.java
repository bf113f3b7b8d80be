// Stand-in for Minecraft's SimpleParticleType, not Minecraft's code.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
