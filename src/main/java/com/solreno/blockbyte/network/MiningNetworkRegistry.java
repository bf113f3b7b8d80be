/*
 * Tracks the live mining controller block entities and sums their figures into one Telemetry per
 * player. Callers add and remove controllers through register and unregister, and each collect
 * pass first drops entities that report themselves removed. topologyVersion is a counter that
 * reset and invalidateTopology increase, so readers can compare it with a stored value to notice
 * change.
 */
package com.solreno.blockbyte.network;

import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.network.payloads.PowerSplitCodec;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.entity.BlockEntity;

public final class MiningNetworkRegistry {
    private MiningNetworkRegistry() {}

    /** Aggregate snapshot of a player's mining controllers (telemetry panel). */
    public record Telemetry(double hashrate, double powerWatts, int activeMiners,
                            double generatorWatts, double batteryPercent,
                            double bbyPerHour, double powerCostPerHourCents, long debtCents,
                            int status, double solarWatts, double[] powerSplit) {}

    /**
     * A concurrent key set lets controllers be added or removed while a collect pass iterates,
     * without a ConcurrentModificationException.
     */
    private static final Set<MiningControllerBlockEntity> ACTIVE_CONTROLLERS = ConcurrentHashMap.newKeySet();

    /** Bumped on reset and whenever team membership changes. */
    private static volatile long topologyVersion = 0L;

    public static void reset() {
        ACTIVE_CONTROLLERS.clear();
        // The version still rises on reset, so a reader holding an old value sees a change after
        // the set is emptied.
        topologyVersion++;
    }

    public static void register(MiningControllerBlockEntity controller) {
        if (controller != null) ACTIVE_CONTROLLERS.add(controller);
    }

    public static void unregister(MiningControllerBlockEntity controller) {
        if (controller != null) ACTIVE_CONTROLLERS.remove(controller);
    }

    public static long topologyVersion() {
        return topologyVersion;
    }

    public static void invalidateTopology() {
        topologyVersion++;
    }

    /** Telemetry for every controller the given player OWNS. */
    public static Telemetry getTelemetryForOwner(UUID owner) {
        return collect(owner, true);
    }

    /** Telemetry for every controller the given player may ACCESS (owner or team). */
    public static Telemetry getTelemetryForPlayer(UUID playerUuid) {
        return collect(playerUuid, false);
    }

    private static Telemetry collect(UUID playerUuid, boolean ownOnly) {
        double hash = 0, watts = 0, gen = 0, stored = 0, cap = 0;
        double bbyHr = 0, costHr = 0; int miners = 0; long debt = 0;
        // Starting at -1 means no matching controller yields status -1; otherwise it is the
        // largest state ordinal among them.
        int status = -1; // highest controller state ordinal wins
        double solar = 0;
        double[] split = new double[PowerSplitCodec.SIZE];
        // A null player skips the loop and returns all-zero telemetry with status -1.
        if (playerUuid != null) {
            // Pruning here mutates the shared set during a read, so removed entities are never
            // summed.
            ACTIVE_CONTROLLERS.removeIf(BlockEntity::isRemoved);
            for (MiningControllerBlockEntity c : ACTIVE_CONTROLLERS) {
                // ownOnly compares the owner directly; otherwise hasAccess also admits members of
                // the owner's team.
                boolean mine = ownOnly ? playerUuid.equals(c.getOwner())
                        : MiningTeamManager.hasAccess(c.getOwner(), playerUuid);
                if (!mine) continue;
                hash += c.getCurrentHashrate();
                watts += c.getCurrentPowerWatts();
                miners += c.getConnectedMiners();
                gen += c.getConnectedGeneratorWatts();
                stored += c.getConnectedBatteryJoules();
                cap += c.getConnectedBatteryCapacity();
                bbyHr += c.getEstimatedBbyPerHour();
                costHr += c.getEstimatedPowerCostPerHourCents();
                debt += c.getPowerDebtCents();
                status = Math.max(status, c.getState().ordinal());
                solar += c.getConnectedSolarWatts();
                double[] s = c.getPowerSplit();
                // Each controller's split array must hold at least PowerSplitCodec.SIZE entries,
                // and it is added element by element.
                for (int i = 0; i < split.length; i++) split[i] += s[i];
            }
        }
        // Percent uses summed joules over summed capacity, e.g. 500 of 2000 gives 25.0; zero
        // capacity gives 0.0 rather than dividing by zero.
        double pct = cap > 0 ? (stored / cap) * 100.0 : 0.0;
        return new Telemetry(hash, watts, miners, gen, pct, bbyHr, costHr, debt,
                status, solar, split);
    }
}
