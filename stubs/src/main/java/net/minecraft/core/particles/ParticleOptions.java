// Stand-in for Minecraft's ParticleOptions, not Minecraft's code.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
