package com.solreno.blockbyte.progression;

import com.google.gson.reflect.TypeToken;
import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.economy.CoopMath;
import com.solreno.blockbyte.network.payloads.OnboardingPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.util.JsonStore;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Server-wide player records: mining/trading stats, onboarding progress and the
 * hand-rolled advancement grants.
 *
 * <p>Everything here persists to {@code stats.json}. An award for an offline player is
 * queued and granted on join.
 */
public final class StatsManager {

    /** One player's stats, persisted so they survive restarts. */
    public static class PlayerStats {
        /** The player's name at last sight. */
        public String name = "";
        /** Net BBY mined. */
        public double bbyMined = 0;
        /** Blocks found. */
        public long blocksFound = 0;
        /** Largest single block find, in BBY. */
        public double bestBlockFind = 0;
        /** Mining Contracts counted. */
        public long contracts = 0;
        /** Golden Rigs placed. */
        public int goldenRigs = 0;
        /** Highest hashrate this player ever reached. */
        public double peakHashrate = 0;
        /** BCE sent, in cents. */
        public long bceSent = 0;
        /** The access mode name, parsed by {@link CoopMath.AccessMode#parse}. */
        public String access = "COOP";
        /** The sell-at price; never negative. */
        public double sellAtPrice = 0;
        /** Awards earned while the player was offline, granted on join. */
        public Set<String> pendingAwards = new HashSet<>();
        /**
         * The onboarding ledger: a bitmask of completed steps. Bits are only ever set,
         * and the mask syncs to the client so the HUD checklist can read it.
         */
        public int onboarding = 0;
        /** Whether the player has seen the onboarding. */
        public boolean onboardingSeen = false;

        /** Whether the player has started with BlockByte. */
        public boolean started = false;
        /** Whether the checklist HUD is showing for this player. */
        public boolean tracker = false;
        /** Whether the player explicitly dismissed the checklist HUD. */
        public boolean trackerOff = false;
    }

    /**
     * Records are keyed by player UUID. ConcurrentHashMap rejects null keys, so get(null) throws,
     * and lookups that accept a null id check for it first.
     */
    private static final Map<UUID, PlayerStats> STATS = new ConcurrentHashMap<>();
    private static Path file;
    /**
     * Set by every mutator and cleared only by save, so callers can use isDirty to skip writes
     * when nothing changed.
     */
    private static boolean dirty = false;
    private static MinecraftServer server;

    private StatsManager() {
    }

    public static void reset() {
        STATS.clear();
        file = null;
        dirty = false;
        server = null;
    }

    public static void init(MinecraftServer srv, Path modDir) {
        // Clears any records left from an earlier server before loading, so a failed or empty read
        // leaves the records empty.
        reset();
        server = srv;
        file = modDir.resolve("stats.json");
        JsonStore.ReadResult r = JsonStore.read(file);
        if (!r.ok()) {
            return;
        }
        try {
            java.lang.reflect.Type type = new TypeToken<Map<UUID, PlayerStats>>() {}.getType();
            Map<UUID, PlayerStats> loaded = JsonStore.GSON.fromJson(r.json(), type);
            if (loaded != null) {
                loaded.forEach((k, v) -> {
                    if (k != null && v != null) {
                        // A record whose JSON holds an explicit null for these fields would
                        // otherwise break onJoin's isEmpty call and the name comparisons.
                        if (v.pendingAwards == null) {
                            v.pendingAwards = new HashSet<>();
                        }
                        if (v.name == null) {
                            v.name = "";
                        }
                        STATS.put(k, v);
                    }
                });
            }
        } catch (Exception e) {
            BlockByte.LOGGER.error("[BlockByte] stats.json could not be parsed; records start empty", e);
        }
    }

    /** Writes the records to disk, either asynchronously or right away. */
    public static void save(boolean async) {
        // Before init, or after reset, there is nowhere to write, so save does nothing.
        if (file == null) {
            return;
        }
        // This copies only the map. The PlayerStats objects are still shared, so later edits to a
        // record can reach an async write.
        Map<UUID, PlayerStats> copy = new HashMap<>(STATS);
        if (async) {
            JsonStore.writeAsync(file, copy);
        } else {
            JsonStore.writeNow(file, copy);
        }
        // Cleared as soon as the write is handed off, even when it is asynchronous.
        dirty = false;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static PlayerStats get(UUID id) {
        // Creates an empty record on first lookup without setting dirty, so a bare lookup is not
        // persisted until some other change marks the records dirty.
        return STATS.computeIfAbsent(id, k -> new PlayerStats());
    }

    public static Map<UUID, PlayerStats> all() {
        // Returns the live map, so changes made through it skip the dirty flag.
        return STATS;
    }

    /** A player's access mode, {@code COOP} when there is no record. */
    public static CoopMath.AccessMode accessOf(UUID id) {
        PlayerStats s = id == null ? null : STATS.get(id);
        return s == null ? CoopMath.AccessMode.COOP : CoopMath.AccessMode.parse(s.access);
    }

    /** Records an access-mode change — it persists, so it survives a restart. */
    public static void setAccess(UUID id, CoopMath.AccessMode mode) {
        get(id).access = mode.name();
        dirty = true;
    }

    /** Records the sell-at price, clamped to {@code 0} at the bottom. */
    public static void setSellAt(UUID id, double price) {
        get(id).sellAtPrice = Math.max(0, price);
        dirty = true;
    }

    /** The player's last-known name, or {@code ""} if there is no record of them. */
    public static String nameOf(UUID id) {
        PlayerStats s = STATS.get(id);
        return s == null ? "" : s.name;
    }

    /**
     * Resolves a name to a player the records have seen, online or offline.
     * Case-insensitive; {@code null} when nothing matches.
     */
    public static UUID byName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        // The first match in map order wins. If two records share a name, which one is returned is
        // unspecified.
        for (Map.Entry<UUID, PlayerStats> e : STATS.entrySet()) {
            if (name.equalsIgnoreCase(e.getValue().name)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Records a name the player was seen under, kept in the persisted records. */
    public static void rememberName(UUID id, String name) {
        PlayerStats s = get(id);
        // Only a changed name marks the records dirty, so repeat joins under the same name cause
        // no save.
        if (!name.equals(s.name)) {
            s.name = name;
            dirty = true;
        }
    }

    /** Join hook: remembers the name, grants queued awards and syncs the checklist. */
    public static void onJoin(ServerPlayer player) {
        rememberName(player.getUUID(), player.getGameProfile().name());
        PlayerStats s = get(player.getUUID());
        // Queued awards are cleared whether or not the advancement exists, so an unknown id is
        // dropped rather than retried.
        if (!s.pendingAwards.isEmpty()) {
            for (String id : Set.copyOf(s.pendingAwards)) {
                award(player, id);
            }
            s.pendingAwards.clear();
            dirty = true;
        }
        sync(player);
    }

    // --- event hooks: each bumps a stat, some run an advancement gate -----------

    /** Credits net mined BBY. The first credit also grants {@code first_bby}. */
    public static void addMined(UUID id, double bby) {
        // Zero or negative amounts are ignored, so a total that is still 0 means nothing has been
        // credited yet.
        if (id == null || bby <= 0) {
            return;
        }
        PlayerStats s = get(id);
        // Checked before adding, so first_bby is requested only on the credit that moves the total
        // above zero.
        boolean first = s.bbyMined <= 0;
        s.bbyMined += bby;
        dirty = true;
        if (first) {
            award(id, "first_bby");
        }
    }

    /** A block find. */
    public static void addBlockFind(UUID id, double bby) {
        if (id == null) {
            return;
        }
        PlayerStats s = get(id);
        s.blocksFound++;
        s.bestBlockFind = Math.max(s.bestBlockFind, bby);
        dirty = true;
        // Requested on every find, not just the first.
        award(id, "block_find");
    }

    /** A Mining Contract — ten of them grant the contractor entry. */
    public static void addContract(UUID id) {
        PlayerStats s = get(id);
        s.contracts++;
        dirty = true;
        // Using >= rather than == requests the award again on every contract from the tenth
        // onward.
        if (s.contracts >= 10) {
            award(id, "contractor");
        }
    }

    /** Golden Rigs placed (negative on removal), never below zero. */
    public static void addGoldenRigs(UUID id, int delta) {
        PlayerStats s = get(id);
        // Removals clamp at zero. For example, 1 placed minus 3 removed leaves 0.
        s.goldenRigs = Math.max(0, s.goldenRigs + delta);
        dirty = true;
    }

    /** BCE sent, in cents. */
    public static void addSent(UUID id, long cents) {
        get(id).bceSent += cents;
        dirty = true;
    }

    /** A current hashrate, folded monotone into the player's peak. */
    public static void notePeakHashrate(UUID id, double hash) {
        PlayerStats s = get(id);
        // The 1e-9 margin keeps a rate equal to the stored peak, up to rounding noise, from
        // marking the records dirty.
        if (hash > s.peakHashrate + 1e-9) {
            s.peakHashrate = hash;
            dirty = true;
        }
    }

    // --- onboarding ---------------------------------------------------------------

    /**
     * Ticks one onboarding step; a repeat is a no-op once the step, the started flag
     * and the tracker are all set. Also shows the tracker and syncs the client.
     */
    public static void markStep(UUID id, int bit) {
        if (id == null) {
            return;
        }
        PlayerStats s = get(id);
        // A bit value with several bits counts as already done only when all of them are set. A
        // full repeat skips the dirty mark and the resync.
        if ((s.onboarding & bit) == bit && s.started && s.tracker) {
            return;
        }
        s.onboarding |= bit;
        s.started = true; // every step implies the player has started
        s.tracker = true;
        dirty = true;
        sync(id);
    }

    /**
     * Whether the player has started: the started flag or any onboarding step, else
     * a BBY balance or a cash balance that differs from the starting cash.
     */
    public static boolean isStarted(UUID id) {
        // Uses a plain lookup so that checking a player never creates a record.
        PlayerStats s = id == null ? null : STATS.get(id);
        if (s != null && (s.started || s.onboarding != 0)) {
            return true;
        }
        if (id == null) {
            return false;
        }
        // Without a record or steps, a bank balance still counts. Any cash amount other than the
        // configured starting cash counts, whether it went up or down.
        return com.solreno.blockbyte.economy.BlockByteBank.getBby(id).signum() > 0
            || com.solreno.blockbyte.economy.BlockByteBank.getCash(id) != com.solreno.blockbyte.config.BlockByteConfig.get().startingCash;
    }

    /** Sets the {@code started} flag and shows the tracker; see {@link #markStep} for the per-step path. */
    public static void markStarted(UUID id) {
        PlayerStats s = get(id);
        if (s.started && s.tracker) {
            return;
        }
        s.started = true;
        s.tracker = true;
        dirty = true;
        sync(id);
    }

    /** Shows the checklist HUD without touching the started flag. */
    public static void showTracker(UUID id) {
        PlayerStats s = get(id);
        if (s.tracker) {
            return;
        }
        s.tracker = true;
        dirty = true;
        sync(id);
    }

    /** Dismisses or restores the checklist HUD — the explicit off switch. */
    public static void setTrackerOff(UUID id, boolean off) {
        PlayerStats s = get(id);
        s.trackerOff = off;
        // Forces tracker on even when dismissing. After this, showTracker and markStarted return
        // early, and visibility is decided by trackerOff in sync.
        s.tracker = true;
        dirty = true;
        sync(id);
    }

    /** Syncs one player's checklist progress to their client, if they are online. */
    public static void sync(UUID id) {
        // Does nothing before init or while the player is offline.
        ServerPlayer p = server == null ? null : server.getPlayerList().getPlayer(id);
        if (p != null) {
            sync(p);
        }
    }

    /**
     * Syncs a player's checklist progress to their client. The HUD shows while the
     * tracker is on, the player hasn't opted out, and not all steps (mask 15) are done.
     */
    public static void sync(ServerPlayer player) {
        // Uses get, so syncing a player with no record creates one.
        PlayerStats s = get(player.getUUID());
        // Mask 15 is bits 1, 2, 4 and 8. Once all four are set, the HUD hides even with the
        // tracker on.
        boolean show = s.tracker && !s.trackerOff && s.onboarding != OnboardingPayload.ALL;
        Services.platform().sendToPlayer(player, new OnboardingPayload(s.onboarding, show, s.trackerOff));
    }

    /** Opening the handbook shows the checklist HUD. */
    public static void onHandbookOpened(ServerPlayer player) {
        showTracker(player.getUUID());
    }

    /** Opening a terminal marks the player started and shows the checklist HUD. */
    public static void onTerminalOpened(ServerPlayer player) {
        markStarted(player.getUUID());
    }

    /**
     * Scans the inventory for BlockByte block items: a Mining Controller earns step 1,
     * any other BlockByte block shows the tracker. Skipped once neither is still needed.
     */
    public static void scanInventory(ServerPlayer player) {
        // A plain lookup, so scanning never creates a record. With no record, both the controller
        // step and the tracker are still needed.
        PlayerStats s = STATS.get(player.getUUID());
        boolean needController = s == null || (s.onboarding & OnboardingPayload.PLACE_CONTROLLER) == 0;
        boolean needTracker = s == null || !s.tracker;
        if (!needController && !needTracker) {
            return;
        }
        boolean anyBlock = false;
        boolean controller = false;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack st = inv.getItem(i);
            if (!st.isEmpty() && st.getItem() instanceof BlockItem) {
                Identifier key = BuiltInRegistries.ITEM.getKey(st.getItem());
                // Only block items registered under the blockbyte namespace count.
                if ("blockbyte".equals(key.getNamespace())) {
                    anyBlock = true;
                    if (st.is(BlockByteBlocks.MINING_CONTROLLER.asItem())) {
                        controller = true;
                    }
                }
            }
        }
        // The controller wins over the tracker, since markStep also turns the tracker on.
        if (controller && needController) {
            markStep(player.getUUID(), OnboardingPayload.PLACE_CONTROLLER);
        } else if (anyBlock && needTracker) {
            showTracker(player.getUUID());
        }
    }

    /** Sends an overlay message to every online player who has started, except the given ones. */
    public static void notifyStarted(MinecraftServer srv, Component msg, Set<UUID> except) {
        if (srv == null) {
            return;
        }
        for (ServerPlayer p : srv.getPlayerList().getPlayers()) {
            // except must not be null. isStarted may query the bank for each online player.
            if (!except.contains(p.getUUID()) && isStarted(p.getUUID())) {
                p.sendOverlayMessage(msg);
            }
        }
    }

    // --- awards -----------------------------------------------------------------

    public static void award(UUID id, String advancement) {
        // Before init, server is null, so every award is queued for the next join.
        ServerPlayer p = server == null
            ? null : server.getPlayerList().getPlayer(id);
        if (p != null) {
            award(p, advancement);
        } else {
            get(id).pendingAwards.add(advancement);
            dirty = true;
        }
    }

    public static void award(ServerPlayer player, String advancement) {
        MinecraftServer srv = player.level().getServer();
        net.minecraft.advancements.AdvancementHolder holder = srv.getAdvancements()
            .get(BlockByte.id(advancement));
        // An id with no loaded advancement is ignored without error. The advancement must also
        // define a criterion named done for the grant to take effect.
        if (holder != null) {
            player.getAdvancements().award(holder, "done");
        }
    }
}
