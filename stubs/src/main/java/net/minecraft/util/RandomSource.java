// Stand-in for Minecraft's RandomSource, not Minecraft's code.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public double nextDouble() { return r.nextDouble(); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
        };
    }

    double nextDouble();
    float nextFloat();
    int nextInt(int bound);
}
