// Stand-in for Minecraft's DustParticleOptions, not Minecraft's code.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(int color, float scale) {
    }
}
