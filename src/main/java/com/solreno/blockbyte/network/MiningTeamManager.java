package com.solreno.blockbyte.network;

import com.google.gson.reflect.TypeToken;
import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.util.JsonStore;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public final class MiningTeamManager {
    private MiningTeamManager() {}

    /**
     * PLAYER_TEAM_MAP is the reverse index of each team's members and must be updated alongside
     * them.
     */
    private static final Map<String, Team> TEAMS = new ConcurrentHashMap<>();
    private static final Map<UUID, String> PLAYER_TEAM_MAP = new ConcurrentHashMap<>();
    private static Path teamFile;
    private static boolean dirty = false;

    /** Clears all team state. */
    public static void reset() {
        TEAMS.clear();
        PLAYER_TEAM_MAP.clear();
        teamFile = null;
        dirty = false;
    }

    /**
     * Member roles on a team. Defined low → high so {@code role.ordinal() >=
     * required.ordinal()} reads as authority. Granted via
     * {@link #setMemberRole}; new members default to {@link #OPERATOR}.
     */
    public enum TeamRole { VIEWER, TECHNICIAN, OPERATOR, OWNER;

        public boolean atLeast(TeamRole other) {
            // Authority follows declaration order, so reordering the constants changes every role
            // check.
            return this.ordinal() >= other.ordinal();
        }
    }

    public static class Team {
        public String id;
        public String name;
        public UUID owner;
        public Set<UUID> members = new HashSet<>();
        /** Per-member role. Members not present read as VIEWER. */
        public Map<UUID, TeamRole> roles = new HashMap<>();
        /** Pooled members; trimmed to current members on load. */
        public Set<UUID> pooled = new HashSet<>();
        /** Name of the CoopMath.SplitRule used for the pool and for settling
         * the shared wallets. */
        public String splitRule = "HASHRATE";
        /** The team's shared cash wallet. */
        public long sharedCashCents = 0L;

        /** The team's shared BBY wallet, paid out to members when they leave
         * or the team dissolves. */
        public double sharedBby = 0.0;
        /** Lifetime effective-hashrate weights for settlement. */
        public Map<UUID, Double> contribLifetime = new HashMap<>();

        // --- Pool state, managed by MiningPools ---
        public double poolPendingBby = 0;
        public Map<UUID, Double> poolContrib = new HashMap<>();
        public double poolTotalPaid = 0;
        public long poolBlocksFound = 0;

        public Team() {}

        public Team(String id, String name, UUID owner) {
            this.id = id; this.name = name; this.owner = owner;
            members.add(owner);
            roles.put(owner, TeamRole.OWNER);
        }
    }

    public static void init(MinecraftServer server, Path modDir) {
        reset();
        teamFile = modDir.resolve("teams.json");
        JsonStore.ReadResult result = JsonStore.read(teamFile);
        // An unreadable teams.json skips the load instead of loading an
        // empty map, and is never saved over.
        if (result.corrupt()) teamFile = null;
        if (!result.ok()) return;
        try {
        Type type = new TypeToken<Map<String, Team>>(){}.getType();
        Map<String, Team> loaded = JsonStore.GSON.fromJson(result.json(), type);
        if (loaded != null) {
            for (Map.Entry<String, Team> e : loaded.entrySet()) {
                Team t = e.getValue();
                // Entries without an owner are dropped entirely.
                if (t != null && t.owner != null) {
                    if (t.id == null) t.id = e.getKey();
                    if (t.members == null) t.members = new HashSet<>();
                    if (t.roles == null) t.roles = new HashMap<>();
                    if (t.pooled == null) t.pooled = new HashSet<>();
                    if (t.poolContrib == null) t.poolContrib = new HashMap<>();
                    if (t.contribLifetime == null) t.contribLifetime = new HashMap<>();
                    if (t.splitRule == null) t.splitRule = "HASHRATE";
                    // Trimming runs before the owner is re-added, so stale pool entries go but the
                    // owner stays a member.
                    t.pooled.retainAll(t.members);
                    t.members.add(t.owner);
                    TEAMS.put(t.id, t);
                    for (UUID m : t.members) {
                        PLAYER_TEAM_MAP.put(m, t.id);
                        if (!t.roles.containsKey(m)) {
                            // Missing roles are filled as OWNER for the owner and OPERATOR for
                            // others, not the VIEWER default that getRole would give.
                            t.roles.put(m, t.owner.equals(m) ? TeamRole.OWNER : TeamRole.OPERATOR);
                        }
                    }
                }
            }
        }
        } catch (Exception e) {
            BlockByte.LOGGER.error("[BlockByte] teams.json could not be parsed; starting with no teams", e);
            // Drops a partly loaded map and the file path, so no save overwrites the stored teams.
            reset();
        }
    }

    public static void save(boolean async) {
        if (teamFile == null) return;
        // Only the map is copied; the Team objects in it are the live ones.
        Map<String, Team> copy = new HashMap<>(TEAMS);
        if (async) JsonStore.writeAsync(teamFile, copy);
        else JsonStore.writeNow(teamFile, copy);
        // Cleared right away, even when the write is asynchronous.
        dirty = false;
    }

    /** True if team data changed since the last save. */
    public static boolean isDirty() { return dirty; }

    public static Team createTeam(UUID owner, String name) {
        // A player already on a team is settled out of it, and dissolves it if they owned it.
        leaveTeam(owner); // leaveTeam already invalidates topology
        String id = UUID.randomUUID().toString().substring(0, 8);
        Team team = new Team(id, name, owner);
        TEAMS.put(id, team);
        PLAYER_TEAM_MAP.put(owner, id);
        dirty = true;
        return team;
    }

    public static boolean addMember(String teamId, UUID member) {
        MiningNetworkRegistry.invalidateTopology();
        Team team = TEAMS.get(teamId);
        // The owner is already on the team: leaving would dissolve it.
        if (team == null || team.owner.equals(member)) return false;
        // Re-adding someone already on this team settles them out and resets their role to
        // OPERATOR.
        leaveTeam(member); // Invalidates again; fine, still correct.
        team.members.add(member);
        team.roles.put(member, TeamRole.OPERATOR);
        PLAYER_TEAM_MAP.put(member, teamId);
        dirty = true;
        return true;
    }

    /** Set a member's role (cannot target the owner or promote to OWNER). */
    public static boolean setMemberRole(String teamId, UUID member, TeamRole role) {
        Team team = TEAMS.get(teamId);
        if (team == null || !team.members.contains(member)) return false;
        // The owner's role is fixed, and OWNER cannot be granted this way.
        if (team.owner.equals(member) || role == TeamRole.OWNER) return false;
        team.roles.put(member, role);
        dirty = true;
        return true;
    }

    /** A member's role on their own team; null if unaffiliated. */
    public static TeamRole getRole(UUID player) {
        Team t = getTeamForPlayer(player);
        return t == null ? null : t.roles.getOrDefault(player, TeamRole.VIEWER);
    }

    /** Removes a member (no-op for the owner). Returns true on success. */
    public static boolean removeMember(String teamId, UUID member) {
        MiningNetworkRegistry.invalidateTopology();
        Team team = TEAMS.get(teamId);
        // The owner cannot be removed here; only leaveTeam by the owner dissolves a team.
        if (team == null || team.owner.equals(member) || !team.members.contains(member)) return false;
        // Settling must run while the member is still in members, since their share is located by
        // index there.
        MiningPools.settleLeaving(team, member);
        team.members.remove(member);
        team.pooled.remove(member);
        team.contribLifetime.remove(member);
        team.roles.remove(member);
        PLAYER_TEAM_MAP.remove(member);
        dirty = true;
        return true;
    }

    public static void leaveTeam(UUID member) {
        MiningNetworkRegistry.invalidateTopology();
        // The mapping is removed first, so it is gone even if the team itself no longer exists.
        String teamId = PLAYER_TEAM_MAP.remove(member);
        if (teamId == null) return;
        Team team = TEAMS.get(teamId);
        if (team == null) return;
        if (team.owner.equals(member)) {
            // The owner leaving dissolves the team, so settle every member
            // out of the shared wallets first.
            MiningPools.settleAll(team);
        } else {
            MiningPools.settleLeaving(team, member);
        }
        team.pooled.remove(member);
        team.members.remove(member);
        team.roles.remove(member);
        team.contribLifetime.remove(member);

        // The owner is already out of members here, so only the remaining members' mappings need
        // clearing.
        if (team.owner.equals(member)) {
            TEAMS.remove(teamId);
            for (UUID m : team.members) PLAYER_TEAM_MAP.remove(m);
        }
        dirty = true;
    }

    public static Collection<Team> allTeams() { return TEAMS.values(); }

    /** Marks team data as changed (for callers that mutate a Team outside this class). */
    public static void markDirty() { dirty = true; }

    public static Team getTeamForPlayer(UUID player) {
        String teamId = player == null ? null : PLAYER_TEAM_MAP.get(player);
        return teamId != null ? TEAMS.get(teamId) : null;
    }

    /**
     * The {@code visitor}'s role on the BASE owned by {@code owner}: OWNER if the
     * same player, otherwise their team role on the owner's team (VIEWER if same
     * team with no explicit role); null if unaffiliated.
     */
    public static TeamRole roleOn(UUID owner, UUID visitor) {
        if (owner == null || visitor == null) return null;
        // A player always counts as OWNER of their own base, with or without a team.
        if (owner.equals(visitor)) return TeamRole.OWNER;
        Team ownerTeam = getTeamForPlayer(owner);
        if (ownerTeam == null || !ownerTeam.members.contains(visitor)) return null;
        // Team members without an explicit role read as VIEWER.
        return ownerTeam.roles.getOrDefault(visitor, TeamRole.VIEWER);
    }

    /** True if {@code visitor} may at least view the base owned by {@code owner}. */
    public static boolean hasAccess(UUID owner, UUID visitor) {
        return roleOn(owner, visitor) != null;
    }
}
