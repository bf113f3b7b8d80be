package com.solreno.blockbyte.economy;

import java.util.Arrays;

/** Pure mining math, no game dependencies. */
public final class MiningMath {
    private MiningMath() { }

    // ===== Miner hardware =====

    public record TierSpec(int tier, double hashrate, double watts, double baselineTemp) {}

    private static final TierSpec[] TIERS = {
            new TierSpec(1, 2.5, 40, 88),
            new TierSpec(2, 12.5, 150, 102),
            new TierSpec(3, 65.0, 600, 118),
            new TierSpec(4, 300.0, 2500, 138)
    };

    /**
     * Out-of-range tiers clamp: 0 gives tier 1 and 9 gives tier 4.
     */
    public static TierSpec tier(int tier) {
        return TIERS[Math.max(1, Math.min(4, tier)) - 1];
    }

    // ===== Cooling — best-faces-first weighting =====

    public static final double WATER_COOLING = 24;
    public static final double ICE_COOLING = 38;
    public static final double BLUE_ICE_COOLING = 60;

    /** Weights for the first six coolant faces; only the best faces count. */
    private static final double[] FACE_WEIGHTS = {1.00, 0.80, 0.60, 0.45, 0.35, 0.25};

    /**
     * Total cooling from the given coolant counts: the best six entries take the weights in order,
     * any further ones are ignored. blueIce/ice/water are available coolant block counts.
     */
    public static double cooling(int water, int ice, int blueIce, double researchMultiplier) {
        // Only six weights exist. For example, 2 blue ice and 5 water give 60 + 48 +
        // 24·(0.6+0.45+0.35+0.25) = 147.6.
        int n = Math.min(6, water + ice + blueIce);
        // Sorted ascending, so the best faces are read from the end.
        double[] faces = new double[water + ice + blueIce];
        int i = 0;
        for (int k = 0; k < blueIce; k++) faces[i++] = BLUE_ICE_COOLING;
        for (int k = 0; k < ice; k++) faces[i++] = ICE_COOLING;
        for (int k = 0; k < water; k++) faces[i++] = WATER_COOLING;
        Arrays.sort(faces);
        double total = 0;
        for (int k = 0; k < n; k++) {
            total += faces[faces.length - 1 - k] * FACE_WEIGHTS[k];
        }
        return total * researchMultiplier;
    }

    // ===== Temperature =====

    public static final double MIN_TEMP = 4;
    public static final double AMBIENT_TEMP = 22;

    // ===== Overclocking =====

    public static final double OVERCLOCK_HASH = 0.35;
    public static final double OVERCLOCK_POWER = 0.4;
    public static final double OVERCLOCK_HEAT = 12.0;

    public static double targetTemp(double baseline, double moduleCooling, boolean thermalPaste, double blockCooling) {
        // Floored at MIN_TEMP, so heavy cooling never goes below 4.
        double t = baseline - moduleCooling - (thermalPaste ? 10 : 0) - blockCooling;
        return Math.max(MIN_TEMP, t);
    }

    /** Sweet-spot output multiplier; above the ceiling output drops to 0.25. */
    public static double thermalMultiplier(double temp, double ceiling, boolean absoluteZero) {
        // Checked first, so above the ceiling the absoluteZero bonus never applies. Below 10 with
        // absoluteZero the multiplier is 1.55.
        if (temp > ceiling) return 0.25;
        double m;
        if (temp < 10) m = 1.35;
        else if (temp < 20) m = 1.25;
        else if (temp < 30) m = 1.15;
        else m = 1.00;
        if (absoluteZero && temp < 15) m += 0.20;
        return m;
    }

    // ===== Difficulty & rates =====

    /** Subtle rising controller difficulty from total network hashrate (MH/s). */
    public static double controllerDifficulty(double totalHash) {
        // Below 10 MH/s total this gives 1.05; at 100 MH/s it gives about 1.281.
        return 1.0 + 0.05 * Math.pow(Math.max(1.0, totalHash / 10.0), 0.75);
    }

    public static double bbyPerSecond(double effectiveHash, double bbyPerMhPerHour) {
        return Math.max(0, effectiveHash) * bbyPerMhPerHour / 3600.0;
    }

    /** Per-second block-find chance from an hourly rate, clamped to [0, 1]. */
    public static double blockFindChancePerSecond(double findsPerHour) {
        return Math.max(0.0, Math.min(1.0, findsPerHour / 3600.0));
    }

    /** Steady mode converts expected block-find rewards into a payout discount, never new money. */
    public static double steadyPayoutFactor(double findsPerHour, double burstMinutes) {
        // 36 finds per hour is 0.01 per second. With 5 burst minutes that is 3 expected, giving a
        // factor of 0.25.
        double expectedBonus = blockFindChancePerSecond(findsPerHour) * Math.max(0.0, burstMinutes) * 60.0;
        return 1.0 / (1.0 + expectedBonus);
    }

    /** Proportional pool shares, floored to six decimals. */
    public static double[] poolShares(double total, double[] contributions) {
        double sum = 0;
        for (double c : contributions) sum += Math.max(0.0, c);
        double[] out = new double[contributions.length];
        if (sum <= 0 || total <= 0) return out;
        for (int i = 0; i < out.length; i++) {
            // Flooring can leave the sum slightly under total, and the remainder is not handed
            // out. Splitting 1 three ways equally gives 0.333333 each.
            out[i] = Math.floor((total * Math.max(0.0, contributions[i]) / sum) * 1_000_000.0) / 1_000_000.0;
        }
        return out;
    }

    // ===== Condition wear =====

    /** Condition multiplier: 1.0 at or above 50, linear below, floored at 0.2. */
    public static double wearMultiplier(double condition) {
        // A condition of 25 gives 0.5; anything at 10 or below gives 0.2.
        if (condition >= 50) return 1.0;
        return Math.max(0.2, condition / 50.0);
    }
}
