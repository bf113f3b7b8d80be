package com.solreno.blockbyte.network.payloads;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Wire helpers for the power split in sync packets: always {@code SIZE} raw
 * {@code float}s; missing entries are written as 0.
 */
public final class PowerSplitCodec {

    public static final int SIZE = 7;

    private PowerSplitCodec() {
    }

    public static void write(FriendlyByteBuf buf, double[] split) {
        for (int i = 0; i < SIZE; i++) {
            // Null or short arrays are padded with 0 and longer ones are cut to SIZE. Exactly 28
            // bytes are always written; {1.5} becomes 1.5 followed by six zeros.
            buf.writeFloat(split == null || i >= split.length ? 0f : (float) split[i]);
        }
    }

    public static double[] read(FriendlyByteBuf buf) {
        double[] split = new double[SIZE];
        for (int i = 0; i < SIZE; i++) {
            float f = buf.readFloat();
            // Non-finite or negative values are clamped to 0.
            split[i] = Float.isFinite(f) ? Math.max(0f, f) : 0.0;
        }
        return split;
    }
}
