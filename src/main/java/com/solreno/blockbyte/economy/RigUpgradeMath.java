/*
 * Turns counts of installed overclock chips and cooling modules into hash, power and heat figures
 * for a mining rig, and maps module types and rig tiers to the research ids they need. In each
 * chip array, index 0 is tier 1. moduleEffect scales chip gains and cooling strength, but not heat
 * or the power drawn by cooling.
 */
package com.solreno.blockbyte.economy;

/** Pure multipliers for the modular mining rig. */
public final class RigUpgradeMath {
    private RigUpgradeMath() {}

    /** Hash gain per installed chip tier. */
    public static final double[] CHIP_HASH = {0.12, 0.22, 0.35};
    /** Extra load per chip. */
    public static final double[] CHIP_POWER = {0.10, 0.20, 0.32};
    /** Raw heat per chip. */
    public static final double[] CHIP_HEAT = {4.0, 8.0, 14.0};
    public static final double FAN1_COOLING = 8.0;
    public static final double FAN2_COOLING = 13.0;
    public static final double LIQUID_COOLING = 26.0;
    public static final double FAN1_POWER = 0.02;
    public static final double FAN2_POWER = 0.03;
    public static final double LIQUID_POWER = 0.05;

    public record Parts(int chip1, int chip2, int chip3, int fan1, int fan2, int liquid) {
        public static final Parts NONE = new Parts(0, 0, 0, 0, 0, 0);

        public int chips() {
            return chip1 + chip2 + chip3;
        }
    }

    /**
     * Two tier-1 chips at an effect of 1 give 1 + 2 × 0.12 = 1.24.
     */
    public static double hashFactor(Parts p, double moduleEffect) {
        return 1.0 + moduleEffect * (
            p.chip1 * CHIP_HASH[0] + p.chip2 * CHIP_HASH[1] + p.chip3 * CHIP_HASH[2]);
    }

    /**
     * The chip factor and the cooling factor multiply together. One tier-3 chip plus liquid
     * cooling at an effect of 1 gives 1.32 × 1.05 = 1.386.
     */
    public static double powerFactor(Parts p, double moduleEffect) {
        double chips = 1.0 + moduleEffect * (
            p.chip1 * CHIP_POWER[0] + p.chip2 * CHIP_POWER[1] + p.chip3 * CHIP_POWER[2]);
        double cooling = 1.0 + p.fan1 * FAN1_POWER + p.fan2 * FAN2_POWER + p.liquid * LIQUID_POWER;
        return chips * cooling;
    }

    public static double cooling(Parts p, double moduleEffect) {
        return moduleEffect * (p.fan1 * FAN1_COOLING + p.fan2 * FAN2_COOLING + p.liquid * LIQUID_COOLING);
    }

    public static double heat(Parts p) {
        return p.chip1 * CHIP_HEAT[0] + p.chip2 * CHIP_HEAT[1] + p.chip3 * CHIP_HEAT[2];
    }

    /** Module-specific research id, or null if the module needs none. */
    public static String moduleResearch(String type) {
        if (type == null) return null;
        return switch (type) {
            case "OVERCLOCK_CHIP_2" -> "silicon_binning";
            case "OVERCLOCK_CHIP_3" -> "multi_die_pcb";
            case "FAN_2" -> "coolant_dynamics";
            case "LIQUID_COOLING" -> "cryo_insulation";
            default -> null;
        };
    }

    /**
     * Only liquid cooling is limited to one per rig.
     */
    public static boolean onePerRig(String type) {
        return "LIQUID_COOLING".equals(type);
    }

    /** Research id tied to a base-rig tier lock, or null for none. */
    public static String lockResearch(int tier) {
        // Tier 1 and any other tier need no research.
        return switch (tier) {
            case 2 -> "multi_die_pcb";
            case 3 -> "quantum_reliability";
            default -> null;
        };
    }
}
