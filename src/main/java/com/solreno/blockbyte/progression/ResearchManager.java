/*
 * Keeps each player's or team's research XP and unlocked nodes in memory, loading them from
 * research.json in init and writing them back through save. Both addXp and unlockNode find the
 * profile with getEffectiveProfile, change it, set the dirty flag and push the result to an online
 * player with syncPlayer. Every method shares the static maps, file path and server reference, so
 * init must run before XP gains can reach players and before save writes anything. The perk
 * getters turn unlocked node ids into fixed multipliers or flags.
 */
package com.solreno.blockbyte.progression;

import com.google.gson.reflect.TypeToken;
import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.network.MiningTeamManager;
import com.solreno.blockbyte.network.payloads.SyncResearchPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.util.JsonStore;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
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

public final class ResearchManager {

    /**
     * Research progress. Everyone in a team shares one team profile, first seeded from the
     * team owner's solo profile. Players without a team get a solo profile of their own.
     */
    public static class ResearchProfile {
        /**
         * Spendable balance: addXp raises it and unlockNode subtracts node costs from it.
         */
        public long xp = 0;
        /**
         * Only ever grows, so spending XP on nodes never lowers the level computed from it.
         */
        public long lifetimeXp = 0;
        public Set<String> unlockedNodes = new HashSet<>();

        /**
         * Level is one plus the floored square root of lifetimeXp/50: 0 XP gives 1, 49 gives 1,
         * 200 gives 3 and 1250 gives 6.
         */
        public int getLevel() {
            return 1 + (int) Math.sqrt(lifetimeXp / 50.0);
        }
    }

    /** On-disk shape: team profiles keyed by team id, solo profiles by player uuid. */
    private static class SaveData {
        /**
         * Either map may be absent from the file; init checks each for null before copying.
         */
        public Map<UUID, ResearchProfile> players;
        public Map<String, ResearchProfile> teams;
    }

    /**
     * Solo profiles keyed by player uuid; read through computeIfAbsent, so even a lookup creates
     * an empty entry that save will later write.
     */
    private static final Map<UUID, ResearchProfile> PLAYER_PROFILES = new ConcurrentHashMap<>();
    /**
     * Team profiles keyed by team id, seeded from the owner's solo profile the first time any
     * member is resolved.
     */
    private static final Map<String, ResearchProfile> TEAM_PROFILES = new ConcurrentHashMap<>();

    private static Path researchFile;
    /**
     * Set by addXp and unlockNode, cleared by save, and exposed through isDirty.
     */
    private static boolean dirty = false;
    /**
     * Used only to find online players for messages and sync; null before init and after reset.
     */
    private static MinecraftServer server;

    private ResearchManager() {
    }

    /** Resets all in-memory state. */
    public static void reset() {
        PLAYER_PROFILES.clear();
        TEAM_PROFILES.clear();
        researchFile = null;
        dirty = false;
        server = null;
    }

    public static void init(MinecraftServer srv, Path modDir) {
        // Drop anything a previous world loaded so it never carries across worlds.
        reset();

        server = srv;
        // The file sits directly in modDir; save stays a no-op until this path is set.
        researchFile = modDir.resolve("research.json");

        JsonStore.ReadResult result = JsonStore.read(researchFile);
        // A missing, unreadable or non-object file leaves both maps empty after reset.
        if (result.ok() && result.json().isJsonObject()) {
            try {
                Type type = new TypeToken<SaveData>() {}.getType();
                SaveData data = JsonStore.GSON.fromJson(result.json(), type);
                if (data != null) {
                    if (data.players != null) {
                        // Null keys or values are skipped, and every loaded profile goes through
                        // fix so later code can rely on a non-null node set and sane XP values.
                        data.players.forEach((k, v) -> { if (k != null && v != null) PLAYER_PROFILES.put(k, fix(v)); });
                    }
                    if (data.teams != null) {
                        data.teams.forEach((k, v) -> { if (k != null && v != null) TEAM_PROFILES.put(k, fix(v)); });
                    }
                }
            } catch (Exception e) {
                // Parse failures are logged instead of thrown, so world load continues.
                BlockByte.LOGGER.error("[BlockByte] research.json could not be parsed; research starts empty", e);
            }
        }
    }

    /**
     * Gives the team profile its own node set, so later unlocks do not touch the source; a null
     * source, such as an owner with no solo profile, yields an empty profile.
     */
    private static ResearchProfile copyOf(ResearchProfile src) {
        ResearchProfile p = new ResearchProfile();
        if (src != null) {
            p.xp = src.xp;
            p.lifetimeXp = src.lifetimeXp;
            p.unlockedNodes = new HashSet<>(src.unlockedNodes);
        }
        return p;
    }

    /**
     * Repairs partial or hand-edited saves: a missing node set becomes empty, negative xp becomes
     * 0, and lifetimeXp is raised to at least xp, so xp 300 with lifetimeXp 100 loads as 300 and
     * 300.
     */
    private static ResearchProfile fix(ResearchProfile p) {
        if (p.unlockedNodes == null) p.unlockedNodes = new HashSet<>();
        p.xp = Math.max(0L, p.xp);
        p.lifetimeXp = Math.max(p.xp, p.lifetimeXp);
        return p;
    }

    public static void save(boolean async) {
        if (researchFile == null) return;
        SaveData data = new SaveData();
        // Copies the map entries, not the profiles, so the saved data shares profile objects with
        // the live maps.
        data.players = new HashMap<>(PLAYER_PROFILES);
        data.teams = new HashMap<>(TEAM_PROFILES);
        if (async) {
            JsonStore.writeAsync(researchFile, data);
        } else {
            JsonStore.writeNow(researchFile, data);
        }
        // The flag is cleared as soon as the write is handed off, in both modes.
        dirty = false;
    }

    public static boolean isDirty() {
        return dirty;
    }

    /** The team profile when the player is on a team, otherwise their solo profile. */
    public static ResearchProfile getEffectiveProfile(UUID playerId) {
        // A null id gets a throwaway profile that is never stored.
        if (playerId == null) return new ResearchProfile();
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(playerId);
        if (team != null) {
            // Once created, the team profile no longer follows the owner's solo profile, and the
            // members' own solo profiles stay untouched.
            return TEAM_PROFILES.computeIfAbsent(team.id, k -> copyOf(PLAYER_PROFILES.get(team.owner)));
        }
        return PLAYER_PROFILES.computeIfAbsent(playerId, k -> new ResearchProfile());
    }

    public static void addXp(UUID playerId, long amount, Component reason) {
        // Zero or negative amounts are ignored, so XP never decreases here.
        if (playerId == null || amount <= 0L) return;
        ResearchProfile profile = getEffectiveProfile(playerId);
        // The level is captured before adding, so going from lifetimeXp 190 to 210 (level 2 to 3)
        // triggers the level-up message.
        int prevLevel = profile.getLevel();
        profile.xp += amount;
        profile.lifetimeXp += amount;
        dirty = true;

        // Offline players still earn the XP; only the messages and the sync are skipped.
        ServerPlayer player = server != null ? server.getPlayerList().getPlayer(playerId) : null;
        if (player != null) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.xp_gain", amount, reason)
                    .withStyle(ChatFormatting.GOLD));
            int newLevel = profile.getLevel();
            if (newLevel > prevLevel) {
                player.sendSystemMessage(Component.translatable("message.blockbyte.level_up", newLevel)
                        .withStyle(ChatFormatting.GREEN));
            }
            syncPlayer(player);
        }
    }

    /** Convenience overload for callers that already hold the awarding player. */
    public static void addXp(ServerPlayer player, long amount, Component reason) {
        if (player != null) addXp(player.getUUID(), amount, reason);
    }

    public static boolean unlockNode(ServerPlayer player, String nodeId) {
        if (player == null || nodeId == null) return false;
        ResearchNode node = ResearchNode.get(nodeId);
        if (node == null) return false;

        ResearchProfile profile = getEffectiveProfile(player.getUUID());
        // A null role means no team, which skips the role check, so solo players may always spend.
        MiningTeamManager.TeamRole role = MiningTeamManager.getRole(player.getUUID());
        // Team members below operator may not spend the shared tree's XP.
        if (role != null && !role.atLeast(MiningTeamManager.TeamRole.OPERATOR)) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.research.team_role")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // Uses node.getId() rather than nodeId because ResearchNode.get ignores case; storing the
        // canonical id keeps hasUnlocked, which compares exactly, consistent.
        if (profile.unlockedNodes.contains(node.getId())) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.research.already")
                    .withStyle(ChatFormatting.YELLOW));
            return false;
        }
        // Root nodes have no prerequisite; any other node needs its direct parent, which in turn
        // needed its own.
        if (node.getPrerequisiteId() != null && !profile.unlockedNodes.contains(node.getPrerequisiteId())) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.research.prerequisite",
                    Component.translatable(ResearchNode.nameKey(node.getPrerequisiteId())))
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        if (profile.xp < node.getCostXp()) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.research.no_xp", node.getCostXp(), profile.xp)
                    .withStyle(ChatFormatting.RED));
            return false;
        }

        // Only spendable xp drops; lifetimeXp and therefore the level stay the same.
        profile.xp -= node.getCostXp();
        profile.unlockedNodes.add(node.getId());
        dirty = true;
        player.sendSystemMessage(Component.translatable("message.blockbyte.research.done",
                Component.translatable(node.nameKey()), Component.translatable(node.descriptionKey()))
                .withStyle(ChatFormatting.GREEN));
        syncPlayer(player);
        return true;
    }

    public static boolean hasUnlocked(UUID playerId, String nodeId) {
        if (playerId == null || nodeId == null) return false;
        // The comparison is case-sensitive, unlike ResearchNode.get, and resolving the profile may
        // create an empty one.
        return getEffectiveProfile(playerId).unlockedNodes.contains(nodeId);
    }

    public static double getHashrateMultiplier(UUID playerId) {
        // Mining tree unlocks stack additively.
        double mult = 1.0;
        // With all three unlocked, the result is 1.0 + 0.10 + 0.15 + 0.25 = 1.50.
        if (hasUnlocked(playerId, "mining_eff_1")) mult += 0.10;
        if (hasUnlocked(playerId, "mining_eff_2")) mult += 0.15;
        if (hasUnlocked(playerId, "parallel_processing")) mult += 0.25;
        return mult;
    }

    public static boolean hasSmartGrid(UUID playerId) {
        return hasUnlocked(playerId, "smart_grid");
    }

    /**
     * This and each getter below return the boosted value only when the named node is in the
     * effective profile, so everyone on a team gets the same perks.
     */
    public static double getBatteryCapacityMultiplier(UUID playerId) {
        return hasUnlocked(playerId, "high_density_cells") ? 1.5 : 1.0;
    }

    public static double getCommercialPowerMultiplier(UUID playerId) {
        return hasUnlocked(playerId, "superconductivity") ? 0.5 : 1.0;
    }

    public static double getCoolingEfficiencyMultiplier(UUID playerId) {
        return hasUnlocked(playerId, "coolant_dynamics") ? 1.25 : 1.0;
    }

    public static double getMaxThermalCeiling(UUID playerId) {
        return hasUnlocked(playerId, "cryo_insulation") ? 95.0 : 85.0;
    }

    public static boolean hasAbsoluteZero(UUID playerId) {
        return hasUnlocked(playerId, "absolute_zero");
    }

    public static double getModuleEffectivenessMultiplier(UUID playerId) {
        return hasUnlocked(playerId, "silicon_binning") ? 1.25 : 1.0;
    }

    public static int getExtraUpgradeSlots(UUID playerId) {
        return hasUnlocked(playerId, "multi_die_pcb") ? 1 : 0;
    }

    public static double getWearRateMultiplier(UUID playerId) {
        return hasUnlocked(playerId, "quantum_reliability") ? 0.5 : 1.0;
    }

    public static int getChipPressCycleTicks(UUID playerId) {
        return hasUnlocked(playerId, "rapid_stamping") ? 24 : 40;
    }

    public static double getGeneratorFuelEfficiency(UUID playerId) {
        return hasUnlocked(playerId, "thermal_scavenging") ? 1.25 : 1.0;
    }

    public static boolean hasAutoEject(UUID playerId) {
        return hasUnlocked(playerId, "auto_eject");
    }

    public static boolean hasWholesaleBroker(UUID playerId) {
        return hasUnlocked(playerId, "wholesale_broker");
    }

    public static boolean hasCorporateRelations(UUID playerId) {
        return hasUnlocked(playerId, "corporate_relations");
    }

    public static double getArbitrageMultiplier(UUID playerId) {
        return hasUnlocked(playerId, "algorithmic_arbitrage") ? 1.05 : 1.0;
    }

    public static void syncPlayer(ServerPlayer player) {
        if (player == null) return;
        ResearchProfile profile = getEffectiveProfile(player.getUUID());
        // Needs Services.platform() to be installed, otherwise it throws IllegalStateException;
        // the node set is copied into a new list for the payload.
        Services.platform().sendToPlayer(player, new SyncResearchPayload(
                profile.xp, profile.lifetimeXp, profile.getLevel(), new ArrayList<>(profile.unlockedNodes)));
    }
}
