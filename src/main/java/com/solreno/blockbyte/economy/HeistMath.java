package com.solreno.blockbyte.economy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

/**
 * Pure, Minecraft-free arithmetic for the hack heist, kept apart from the server plumbing.
 *
 * <p>Stolen amounts are floored to 6 decimal places and never exceed the owner's balance.
 */
public final class HeistMath {

    /** {@code hackTicks} sentinel: the heist is unavailable (a non-finite lock multiplier). */
    public static final int BLOCKED = -1;

    private HeistMath() {}

    /**
     * How long a hack takes, in ticks: the base time scaled by the lock multiplier, one alarm
     * multiplier per counted alarm (up to {@code maxAlarms}) and the offline multiplier. The
     * result is capped at half of {@code Integer.MAX_VALUE} and is at least 20 ticks.
     *
     * @param baseSeconds        base hack time in seconds (at least 1)
     * @param lockMultiplier     multiplier of the lock being hacked (at least 1)
     * @param alarms             alarms already tripped
     * @param alarmMultiplier    multiplier applied once per counted alarm (at least 1)
     * @param maxAlarms          most alarms that are counted
     * @param ownerOffline       whether the owner is offline
     * @param offlineMultiplier  multiplier while the owner is offline (at least 1)
     * @return ticks to hack, or {@link #BLOCKED} when the lock multiplier is not finite
     */
    public static int hackTicks(double baseSeconds, double lockMultiplier, int alarms, double alarmMultiplier,
                                int maxAlarms, boolean ownerOffline, double offlineMultiplier) {
        if (!Double.isFinite(lockMultiplier)) return BLOCKED;
        // Multipliers below 1 are raised to 1, so no input shortens a hack below the base time.
        double seconds = Math.max(1.0, baseSeconds) * Math.max(1.0, lockMultiplier);
        // A negative alarm count counts as zero.
        int counted = Math.max(0, Math.min(alarms, maxAlarms));
        seconds *= Math.pow(Math.max(1.0, alarmMultiplier), counted);
        if (ownerOffline) seconds *= Math.max(1.0, offlineMultiplier);
        // Capping the ticks keeps the rounded result well inside int range.
        double ticks = Math.min(seconds * 20.0, Integer.MAX_VALUE / 2.0);
        // The 20-tick floor matches the one-second floor on baseSeconds at 20 ticks per second.
        return Math.max(20, (int) Math.round(ticks));
    }

    /**
     * The amount taken from an owner: a share of their recent earnings, limited by the cap and
     * the owner's balance, floored to 6 decimal places. Non-positive or non-finite results, and
     * a missing or non-positive balance, give zero.
     *
     * @param profitBby      the owner's recent earnings
     * @param share          fraction of those earnings taken (clamped to 0..1)
     * @param cap            hard per-heist ceiling; a negative cap is treated as none
     * @param ownerBalance   BBY held by the owner, which is also the most that can be taken
     */
    public static BigDecimal stealAmount(double profitBby, double share, double cap, BigDecimal ownerBalance) {
        if (ownerBalance == null || ownerBalance.signum() <= 0) return BigDecimal.ZERO.setScale(6);
        double taken = Math.max(0.0, profitBby) * Math.max(0.0, Math.min(1.0, share));
        if (cap >= 0.0) taken = Math.min(taken, cap);
        // A NaN input passes the Math.max and Math.min clamps as NaN and is caught here by
        // isFinite.
        if (taken <= 0.0 || !Double.isFinite(taken)) return BigDecimal.ZERO.setScale(6);
        // FLOOR never rounds a theft up: 12.3456789 becomes 12.345678.
        BigDecimal amount = BigDecimal.valueOf(taken).setScale(6, RoundingMode.FLOOR);
        if (amount.compareTo(ownerBalance) > 0) {
            // Flooring the balance as well keeps the amount at or below a balance that has more
            // than 6 decimals.
            amount = ownerBalance.setScale(6, RoundingMode.FLOOR);
        }
        return amount.max(BigDecimal.ZERO.setScale(6));
    }

    /** Ticks left before a player may hack again; 0 when they may. */
    public static long cooldownLeft(long gameTime, long lastHackTick, long cooldownTicks) {
        // Long.MIN_VALUE marks a player who has never hacked. Example: last hack 1000, cooldown
        // 600 and now 1300 give 300.
        if (lastHackTick == Long.MIN_VALUE || cooldownTicks <= 0) return 0L;
        return Math.max(0L, lastHackTick + cooldownTicks - gameTime);
    }

    /**
     * Recent-earnings ledger over a sliding window.
     *
     * <p>Bucketed rather than per-event: {@link #BUCKETS} fixed buckets, each a twelfth of the
     * window, so the memory use never grows. Earnings in buckets older than the window are ignored.
     */
    public static final class RecentEarnings {
        public static final int BUCKETS = 12;

        private final double[] amounts = new double[BUCKETS];
        /** Bucket index per slot; {@code Long.MIN_VALUE} when a slot is empty. */
        private final long[] stamps = new long[BUCKETS];

        public RecentEarnings() {
            Arrays.fill(stamps, Long.MIN_VALUE);
        }

        /**
         * Callers must pass the same windowTicks to every method; stamps are bucket indexes, so
         * another window reads them against a different bucket size.
         */
        private static long bucketOf(long gameTime, long windowTicks) {
            // Example: a window of 24000 gives 2000-tick buckets, and time 5000 falls in bucket 2.
            // Windows under 12 ticks use 1-tick buckets.
            long size = Math.max(1L, windowTicks / BUCKETS);
            return Math.floorDiv(gameTime, size);
        }

        /** Records a positive, finite earning in the bucket of {@code gameTime}. */
        public void add(long gameTime, long windowTicks, double bby) {
            if (bby <= 0.0 || !Double.isFinite(bby)) return;
            long b = bucketOf(gameTime, windowTicks);
            // floorMod keeps the slot in 0..11 for negative game times.
            int i = (int) Math.floorMod(b, (long) BUCKETS);
            // A slot last used twelve or more buckets ago is reset before reuse.
            if (stamps[i] != b) { stamps[i] = b; amounts[i] = 0.0; }
            amounts[i] += bby;
        }

        /** Sum of the earnings in the last {@link #BUCKETS} buckets up to {@code gameTime}. */
        public double total(long gameTime, long windowTicks) {
            long now = bucketOf(gameTime, windowTicks);
            double sum = 0.0;
            for (int i = 0; i < BUCKETS; i++) {
                // This counts the current bucket and the eleven before it; stamps ahead of
                // gameTime are skipped.
                if (stamps[i] != Long.MIN_VALUE && stamps[i] <= now && stamps[i] > now - BUCKETS) {
                    sum += amounts[i];
                }
            }
            return sum;
        }

        /**
         * Removes an amount from the recorded earnings, newest buckets first. Whatever the
         * buckets in the window cannot cover is dropped.
         */
        public void drain(long gameTime, long windowTicks, double amount) {
            double left = Math.max(0.0, amount);
            long now = bucketOf(gameTime, windowTicks);
            for (long b = now; b > now - BUCKETS && left > 0.0; b--) {
                int i = (int) Math.floorMod(b, (long) BUCKETS);
                // Slots holding a bucket from outside this window are not drained.
                if (stamps[i] != b) continue;
                double take = Math.min(amounts[i], left);
                amounts[i] -= take;
                left -= take;
            }
        }

        /** Flat array of (stamp, amount) pairs, read back by {@link #load}. */
        public double[] save() {
            double[] out = new double[BUCKETS * 2];
            for (int i = 0; i < BUCKETS; i++) {
                // Stamps survive the trip through double exactly up to 2^53, and Long.MIN_VALUE is
                // exact, so empty slots reload as empty.
                out[i * 2] = stamps[i];
                out[i * 2 + 1] = amounts[i];
            }
            return out;
        }

        public void load(double[] data) {
            Arrays.fill(stamps, Long.MIN_VALUE);
            Arrays.fill(amounts, 0.0);
            // Both arrays are cleared first, so null or wrong-length data leaves an empty ledger.
            if (data == null || data.length != BUCKETS * 2) return;
            for (int i = 0; i < BUCKETS; i++) {
                double s = data[i * 2];
                double a = data[i * 2 + 1];
                // A slot with a NaN stamp, or with a negative, infinite or NaN amount, stays
                // empty.
                if (Double.isNaN(s) || Double.isNaN(a) || a < 0.0 || Double.isInfinite(a)) continue;
                stamps[i] = (long) s;
                amounts[i] = a;
            }
        }
    }
}
