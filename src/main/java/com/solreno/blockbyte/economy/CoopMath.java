package com.solreno.blockbyte.economy;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Pure cluster/coop rules, kept free of Minecraft classes.
 */
public final class CoopMath {

    /** How a cluster divides what it earns. */
    public enum SplitRule {
        EQUAL,
        HASHRATE,
        WALLET;

        /**
         * Case-insensitive; null or unknown text falls back to HASHRATE.
         */
        public static SplitRule parse(String s) {
            try {
                return SplitRule.valueOf(s.toUpperCase(Locale.ROOT));
            } catch (Exception e) {
                return HASHRATE;
            }
        }
    }

    /** Visibility of a cluster to the coop. */
    public enum AccessMode {
        PRIVATE,
        COOP,
        PUBLIC;

        /**
         * Case-insensitive; null or unknown text falls back to COOP.
         */
        public static AccessMode parse(String s) {
            try {
                return AccessMode.valueOf(s.toUpperCase(Locale.ROOT));
            } catch (Exception e) {
                return COOP;
            }
        }

        public AccessMode next() {
            AccessMode[] v = values();
            // Cycles PRIVATE, COOP, PUBLIC, then back to PRIVATE; reordering the constants changes
            // the cycle.
            return v[(ordinal() + 1) % v.length];
        }
    }

    private CoopMath() {
    }

    /**
     * Centralised access decision. The owner always has full control; the
     * {@code mode} gates the coop.
     */
    public static boolean allows(AccessMode mode, boolean isOwner, boolean coopRoleOk, boolean viewOnly) {
        if (isOwner) {
            return true;
        }
        return switch (mode) {
            case PRIVATE -> false;
            // A coop role is needed here even for viewing.
            case COOP -> coopRoleOk;
            // PUBLIC = everyone can see; control still needs coop membership.
            case PUBLIC -> viewOnly || coopRoleOk;
        };
    }

    /**
     * Per-member fractions that sum to 1 (up to float rounding). Equal shares for
     * EQUAL or when no one contributed. Empty in, empty out.
     */
    public static double[] fractions(SplitRule rule, double[] contributions) {
        int n = contributions.length;
        double[] out = new double[n];
        if (n == 0) {
            return out;
        }
        double sum = 0;
        for (double c : contributions) {
            // Negative contributions count as zero, so HASHRATE over {3, -1, 1} gives {0.75, 0,
            // 0.25}.
            sum += Math.max(0, c);
        }
        if (rule == SplitRule.EQUAL || sum <= 0) {
            for (int i = 0; i < n; i++) {
                out[i] = 1.0 / n;
            }
            return out;
        }
        for (int i = 0; i < n; i++) {
            out[i] = Math.max(0, contributions[i]) / sum;
        }
        return out;
    }

    /**
     * What member {@code leaverIndex} takes from a shared wallet of
     * {@code sharedCents}, by its fraction of the {@code contributions}.
     * 0 for an invalid index or an empty wallet.
     */
    public static long leaverShareCents(SplitRule rule, double[] contributions, int leaverIndex, long sharedCents) {
        if (leaverIndex < 0 || leaverIndex >= contributions.length || sharedCents <= 0) {
            return 0;
        }
        // Floored, so 1,000 cents at a third gives 333.
        return (long) Math.floor(sharedCents * fractions(rule, contributions)[leaverIndex]);
    }

    /**
     * Same as {@link #leaverShareCents} for the BBY sub-ledger, floored to 1e-6.
     */
    public static double leaverShareBby(SplitRule rule, double[] contributions, int leaverIndex, double sharedBby) {
        if (leaverIndex < 0 || leaverIndex >= contributions.length || sharedBby <= 0) {
            return 0;
        }
        double share = sharedBby * fractions(rule, contributions)[leaverIndex];
        // For example, 1 BBY at a third gives 0.333333.
        return Math.floor(share * 1e6) / 1e6;
    }

    /**
     * Whether a machine owned by {@code machineOwner} belongs to a controller owned
     * by {@code controllerOwner} with coop {@code controllerCoop}. An ownerless
     * machine always belongs; an ownerless controller takes no owned machine;
     * otherwise the owners must match or both be in the coop.
     */
    public static boolean belongs(UUID controllerOwner, UUID machineOwner, Set<UUID> controllerCoop) {
        if (machineOwner == null) {
            return true;
        }
        if (controllerOwner == null) {
            return false;
        }
        if (machineOwner.equals(controllerOwner)) {
            return true;
        }
        // Both owners must be in the coop set; membership of the machine owner alone is not
        // enough.
        return controllerCoop != null && controllerCoop.contains(machineOwner)
                && controllerCoop.contains(controllerOwner);
    }
}
