/*
 * Holds every player's BBY and cash balances in a concurrent map, plus one shared NetworkStats,
 * and loads both from JSON in init and writes them back through JsonStore in save. Each wallet
 * mutation marks the bank dirty and queues the player's uuid for a client sync, and syncPlayer
 * sends the snapshot and clears that uuid. Mining work arrives through addNetworkWork and is
 * folded into the block budget once per tickNetwork call. Each found block retargets difficulty
 * and may advance the halving count. init must run before save can write, since only init sets the
 * file paths.
 */
package com.solreno.blockbyte.economy;

import com.google.gson.reflect.TypeToken;
import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.network.MiningNetworkRegistry;
import com.solreno.blockbyte.network.payloads.SyncBlockBytePayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.JsonStore;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The bank: every confirmed balance, the live network state, and the halving
 * schedule. In-memory maps on the hot path, flushed to JSON through JsonStore.
 */
public final class BlockByteBank {

    /** Minimum allowed difficulty. */
    public static final double MIN_DIFFICULTY = 600.0;
    /** Upper bound on difficulty. */
    public static final double MAX_DIFFICULTY = 1.0e12;

    /** Fixed-point BBY: a decimal string with at most 6 places ("1.040000"). */
    public static class Wallet {
        /**
         * Kept as a string and parsed by getBby, which reads an unparsable value as zero, so a bad
         * hand edit never throws on the hot path.
         */
        public String bby = "0.000000";
        /** cents */
        public long cashCents = 0L;
        /**
         * Both lifetime counters only grow, through saturatedAdd, and are never decremented.
         */
        public long lifetimeEarnedCents = 0L;
        public long lifetimeSpentCents = 0L;
    }

    public static class NetworkStats {
        /**
         * sanitizeNetwork also restores this starting height when a loaded value is zero or
         * negative.
         */
        public long blockHeight = 1000;
        public long totalBlocksMined = 0;
        public int halvingCount = 0;
        /** Partial work toward the next block's difficulty. */
        public double accumulatedWork = 0.0;
        /**
         * Kept within [MIN_DIFFICULTY, MAX_DIFFICULTY] by both sanitizeNetwork and retarget.
         */
        public double networkDifficulty = MIN_DIFFICULTY;
        public long totalTransactions = 0;
        /** Summed BBY across all trades. */
        public double totalVolumeBby = 0.0;
        /** EMA of network work per second; drives difficulty retarget. */
        public double averageWorkRate = 0.0;
    }

    /**
     * Concurrent so lookups and getOrCreate can run from more than one thread without external
     * locking.
     */
    private static final Map<UUID, Wallet> WALLETS = new ConcurrentHashMap<>();
    /**
     * Uuids whose wallet changed since their last syncPlayer; pendingSyncs exposes this live set.
     */
    private static final Set<UUID> SYNC_PENDING = ConcurrentHashMap.newKeySet();
    private static NetworkStats networkStats = new NetworkStats();

    /**
     * Null disables saving balances, either before init or after the file was found corrupt.
     */
    private static Path dataFile;
    private static Path networkFile;
    private static boolean dirty = false;
    /**
     * Work gathered since the last tickNetwork; that call consumes it and zeroes it.
     */
    private static double workThisSecond = 0.0;
    /**
     * Null until init; onBlockFound then skips chat and sounds for a halving.
     */
    private static MinecraftServer server;

    private BlockByteBank() {
    }

    /** Clears all in-memory state. */
    public static void reset() {
        WALLETS.clear();
        SYNC_PENDING.clear();
        networkStats = new NetworkStats();
        dataFile = null;
        networkFile = null;
        dirty = false;
        workThisSecond = 0.0;
        server = null;
    }

    public static void init(MinecraftServer srv, Path modDir) {
        // Clears the previous world's wallets and stats first, so nothing carries over between
        // servers.
        reset();
        server = srv;
        dataFile = modDir.resolve("balances.json");
        networkFile = modDir.resolve("network.json");

        JsonStore.ReadResult wallets = JsonStore.read(dataFile);
        // A file that exists but cannot be read or parsed is never saved over: its balances stay on disk.
        if (wallets.corrupt()) dataFile = null;
        if (wallets.ok()) {
            try {
                Type type = new TypeToken<Map<UUID, Wallet>>() {}.getType();
                Map<UUID, Wallet> loaded = JsonStore.GSON.fromJson(wallets.json(), type);
                if (loaded != null) loaded.forEach((k, v) -> {
                    // Entries with a null key or value are dropped, and a missing bby gets the
                    // zero string so later parsing has a value.
                    if (k == null || v == null) return;
                    if (v.bby == null) v.bby = "0.000000";
                    WALLETS.put(k, v);
                });
            } catch (Exception e) {
                BlockByte.LOGGER.error("[BlockByte] balances.json could not be parsed", e);
                // A parse failure also turns off saving for this file, the same as a corrupt read.
                dataFile = null;
            }
        }

        JsonStore.ReadResult net = JsonStore.read(networkFile);
        if (net.corrupt()) networkFile = null;
        if (net.ok()) {
            try {
                NetworkStats stats = JsonStore.GSON.fromJson(net.json(), NetworkStats.class);
                // A null result keeps the default NetworkStats from reset.
                if (stats != null) networkStats = stats;
            } catch (Exception e) {
                BlockByte.LOGGER.error("[BlockByte] network.json could not be parsed", e);
                networkFile = null;
            }
        }
        // Runs even when nothing was loaded; the defaults already pass every check.
        sanitizeNetwork();
    }

    /** Rewrite anything hand-edited into an unplayable state. */
    private static void sanitizeNetwork() {
        NetworkStats n = networkStats;
        // The negated comparison also catches NaN: NaN >= 600 is false, so NaN becomes 600.
        if (!(n.networkDifficulty >= MIN_DIFFICULTY)) n.networkDifficulty = MIN_DIFFICULTY;
        n.networkDifficulty = Math.min(MAX_DIFFICULTY, n.networkDifficulty);
        if (n.blockHeight <= 0) n.blockHeight = 1000;
        if (!(n.accumulatedWork >= 0)) n.accumulatedWork = 0;
        // Caps leftover work at one difficulty, the same bound tickNetwork keeps.
        n.accumulatedWork = Math.min(n.accumulatedWork, n.networkDifficulty);
        if (!(n.averageWorkRate >= 0)) n.averageWorkRate = 0;
        n.halvingCount = Math.max(0, n.halvingCount);
    }

    public static void save(boolean async) {
        // With both paths disabled nothing is written and dirty stays set.
        if (dataFile == null && networkFile == null) return;
        // Wallets are copied field by field, so later balance changes cannot alter the map handed
        // to the writer.
        Map<UUID, Wallet> copy = new HashMap<>();
        WALLETS.forEach((k, v) -> {
            Wallet w = new Wallet();
            w.bby = v.bby;
            w.cashCents = v.cashCents;
            w.lifetimeEarnedCents = v.lifetimeEarnedCents;
            w.lifetimeSpentCents = v.lifetimeSpentCents;
            copy.put(k, w);
        });
        if (async) {
            if (dataFile != null) JsonStore.writeAsync(dataFile, copy);
            if (networkFile != null) JsonStore.writeAsync(networkFile, networkStats);
        } else {
            if (dataFile != null) JsonStore.writeNow(dataFile, copy);
            if (networkFile != null) JsonStore.writeNow(networkFile, networkStats);
        }
        // Cleared as soon as the writes are issued, without waiting for an async write to finish.
        dirty = false;
    }

    public static boolean isDirty() {
        return dirty;
    }

    private static void changed(UUID uuid) {
        dirty = true;
        SYNC_PENDING.add(uuid);
    }

    /**
     * The live set is returned, so callers see entries vanish as syncPlayer removes them.
     */
    public static Set<UUID> pendingSyncs() {
        return SYNC_PENDING;
    }

    /** Every uuid with a saved wallet, online or not. */
    public static Set<UUID> walletOwners() {
        return new HashSet<>(WALLETS.keySet());
    }

    // === Wallets ===

    public static Wallet getOrCreate(UUID uuid) {
        // A new wallet starts with the configured starting cash and marks the bank dirty, but its
        // uuid is not queued for a sync.
        return WALLETS.computeIfAbsent(uuid, id -> {
            Wallet w = new Wallet();
            w.cashCents = BlockByteConfig.get().startingCash;
            dirty = true;
            return w;
        });
    }

    public static BigDecimal getBby(UUID uuid) {
        try {
            // Normalises to six places with HALF_UP, e.g. "1.04" becomes 1.040000 and "1.0400005"
            // becomes 1.040001.
            return new BigDecimal(getOrCreate(uuid).bby).setScale(6, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return BigDecimal.ZERO.setScale(6, RoundingMode.HALF_UP);
        }
    }

    public static long getCash(UUID uuid) {
        return getOrCreate(uuid).cashCents;
    }

    public static void addBby(UUID uuid, BigDecimal amount) {
        // Zero and negative amounts are ignored, so this can never lower a balance.
        if (amount.signum() <= 0) return;
        Wallet w = getOrCreate(uuid);
        // E.g. stored "1.040000" plus 0.5 is saved as "1.540000".
        w.bby = getBby(uuid).add(amount).setScale(6, RoundingMode.HALF_UP).toPlainString();
        changed(uuid);
    }

    /** Spot deduction only — never allows a negative balance. */
    public static boolean deductBby(UUID uuid, BigDecimal amount) {
        // A zero amount passes, succeeds and still queues a sync; only negatives are refused.
        if (amount.signum() < 0) return false;
        Wallet w = getOrCreate(uuid);
        BigDecimal current = getBby(uuid);
        // An insufficient balance returns false and leaves the wallet untouched.
        if (current.compareTo(amount) < 0) return false;
        w.bby = current.subtract(amount).setScale(6, RoundingMode.HALF_UP).toPlainString();
        changed(uuid);
        return true;
    }

    public static void addCash(UUID uuid, long cents) {
        if (cents <= 0) return;
        Wallet w = getOrCreate(uuid);
        // Cash saturates at Long.MAX_VALUE instead of wrapping negative.
        w.cashCents = saturatedAdd(w.cashCents, cents);
        w.lifetimeEarnedCents = saturatedAdd(w.lifetimeEarnedCents, cents);
        changed(uuid);
    }

    private static long saturatedAdd(long a, long b) {
        // E.g. a = Long.MAX_VALUE and b = 1 wrap to Long.MIN_VALUE; both XORs are then negative,
        // so the AND is negative and MAX_VALUE is returned.
        long r = a + b;
        // Overflow iff operands share a sign and the result's sign differs.
        return ((a ^ r) & (b ^ r)) < 0 ? (b > 0 ? Long.MAX_VALUE : Long.MIN_VALUE) : r;
    }

    public static boolean deductCash(UUID uuid, long cents) {
        if (cents < 0) return false;
        Wallet w = getOrCreate(uuid);
        if (w.cashCents < cents) return false;
        // Cannot go below zero because the balance check above returned false first.
        w.cashCents -= cents;
        w.lifetimeSpentCents = saturatedAdd(w.lifetimeSpentCents, cents);
        changed(uuid);
        return true;
    }

    public static void recordTransaction(double bbyAmount) {
        // A negative amount still counts as a transaction but adds no volume.
        networkStats.totalTransactions++;
        networkStats.totalVolumeBby += Math.max(0, bbyAmount);
        dirty = true;
    }

    // === Network ===

    public static int getHalvingCount() {
        // Capping by the config means lowering maxHalvings lowers the effective count without
        // changing the stored value.
        return Math.min(networkStats.halvingCount, BlockByteConfig.get().maxHalvings);
    }

    public static double getHalvingMultiplier() {
        // E.g. three halvings give 0.5^3 = 0.125.
        return Math.pow(0.5, getHalvingCount());
    }

    public static int getBlocksUntilHalving() {
        // Returns -1 once no halvings remain.
        if (networkStats.halvingCount >= BlockByteConfig.get().maxHalvings) return -1;
        long per = BlockByteConfig.get().blocksPerHalving;
        // E.g. per = 100: height 1050 gives 50, and height 1000 gives the full 100 rather than 0.
        return (int) (per - (networkStats.blockHeight % per));
    }

    /** Adds work to this second's total; non-positive and non-finite values are ignored. */
    public static void addNetworkWork(double work) {
        // NaN fails the > 0 test, so it is dropped along with infinities.
        if (work > 0 && Double.isFinite(work)) workThisSecond += work;
    }

    /**
     * Accrue one second of network work into the current-block budget and find
     * any blocks it covers. At most four blocks are found per call, and the
     * leftover work is capped at one difficulty.
     */
    public static void tickNetwork() {
        NetworkStats n = networkStats;
        double work = workThisSecond;
        // Zeroed before use so work added while blocks are processed counts toward the next tick.
        workThisSecond = 0.0;

        // The average updates even on idle ticks, so it decays by 2% per empty second: a rate of
        // 1000 with no work becomes 980.
        n.averageWorkRate = n.averageWorkRate * 0.98 + work * 0.02;

        // An idle tick returns without finding blocks or setting dirty, although the average above
        // has changed.
        if (work <= 0) return;
        n.accumulatedWork += work;
        dirty = true;

        int found = 0;
        // onBlockFound retargets inside the loop, so each later subtraction uses the new
        // difficulty.
        while (n.accumulatedWork >= n.networkDifficulty && found < 4) {
            n.accumulatedWork -= n.networkDifficulty;
            found++;
            onBlockFound();
        }
        // Never carry a backlog past one difficulty.
        if (n.accumulatedWork > n.networkDifficulty) {
            n.accumulatedWork = n.networkDifficulty;
        }
    }

    /**
     * Single retarget formula. The difficulty the measured rate would need
     * targetSeconds to cover, step-limited to 0.75x/1.33x per block, and
     * clamped to [MIN_DIFFICULTY, MAX_DIFFICULTY].
     */
    static double retarget(double current, double averageWorkRate, double targetSeconds) {
        // E.g. current 1000, rate 10 work/s, target 600 s: wanted 6000, bounded to 1330 by the
        // 1.33x step, then kept within the clamp.
        double wanted = averageWorkRate * targetSeconds;
        double bounded = Math.max(current * 0.75, Math.min(current * 1.33, wanted));
        return Math.max(MIN_DIFFICULTY, Math.min(MAX_DIFFICULTY, bounded));
    }

    private static void onBlockFound() {
        NetworkStats n = networkStats;
        // The height is bumped before the halving checks, so they test the new height.
        n.blockHeight++;
        n.totalBlocksMined++;

        n.networkDifficulty = retarget(n.networkDifficulty, n.averageWorkRate,
                BlockByteConfig.get().targetBlockSeconds);

        BlockByteConfig cfg = BlockByteConfig.get();
        // Pushes the warning only on the block that leaves exactly 50 blocks to the next halving.
        if (n.halvingCount < cfg.maxHalvings
                && cfg.blocksPerHalving - (n.blockHeight % cfg.blocksPerHalving) == 50) {
            NewsFeed.push("news.blockbyte.halving_soon", "50");
        }

        // A halving happens when the new height is a multiple of blocksPerHalving, up to the
        // configured maximum.
        if (n.blockHeight % cfg.blocksPerHalving == 0 && n.halvingCount < cfg.maxHalvings) {
            n.halvingCount++;
            MarketSimulation.triggerHalving();
            NewsFeed.push("news.blockbyte.halving", String.valueOf(n.blockHeight));

            if (server != null) {
                StatsManager.notifyStarted(server, Component.translatable(
                        "message.blockbyte.halving", n.blockHeight).withStyle(ChatFormatting.GOLD), Set.of());
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    // Only players who have started hear the halving sound.
                    if (!StatsManager.isStarted(p.getUUID())) continue;
                    p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 0.8f, 1.0f);
                }
            }
        }
    }

    /** One batched snapshot: wallet + market price + a single telemetry read. */
    public static void syncPlayer(ServerPlayer player) {
        // May create the wallet here for a first-time player.
        Wallet w = getOrCreate(player.getUUID());
        MiningNetworkRegistry.Telemetry t = MiningNetworkRegistry.getTelemetryForPlayer(player.getUUID());
        double bby;
        try {
            // The payload carries BBY as a double, so the decimal string is parsed here, falling
            // back to 0 if it is malformed.
            bby = Double.parseDouble(w.bby);
        } catch (NumberFormatException e) {
            bby = 0.0;
        }
        Services.platform().sendToPlayer(player, new SyncBlockBytePayload(
                bby, w.cashCents, MarketSimulation.getCurrentPrice(),
                t.hashrate(), t.powerWatts(), t.activeMiners(),
                getBlocksUntilHalving(), getHalvingCount(),
                t.generatorWatts(), t.batteryPercent(),
                t.bbyPerHour(), t.powerCostPerHourCents(), t.debtCents(),
                t.status(), t.solarWatts(), t.powerSplit()));
        // Removed only after the payload is sent, so a failed send leaves the uuid pending.
        SYNC_PENDING.remove(player.getUUID());

        // Award once net worth (cash plus BBY at market price) reaches a million.
        if (w.cashCents + bby * MarketSimulation.getCurrentPrice() * 100.0 >= 100_000_000d) {
            StatsManager.award(player, "millionaire");
        }
    }
}
