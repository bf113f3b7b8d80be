/*
 * Runs co-op invitations, membership changes, split rules and deposits on the server, keeping team
 * records in MiningTeamManager and pool money in MiningPools. Pending invites live only in the
 * static INVITES map, keyed first by the invited player and then by the inviter. Each invite
 * lapses five minutes after it is sent; expiry is checked when an invite is redeemed or listed,
 * not by a timer. Accepting an invite adds the player to the inviter's team, and creates that team
 * if the inviter has none yet. Owner-only actions go through ownedCoop, and most actions finish by
 * pushing a fresh CoopInfoPayload through sendInfo to each affected online player.
 */
package com.solreno.blockbyte.network;

import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.CoopMath;
import com.solreno.blockbyte.network.payloads.CoopActionPayload;
import com.solreno.blockbyte.network.payloads.CoopInfoPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.Fmt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side administration of mining co-ops.
 *
 * The pool economics are done by {@link MiningPools}; this class is the human
 * layer — invitations, membership, splitting rules and the money box.
 */
public final class CoopService {
    /** An invite stops being redeemable after this long, online or not. */
    private static final long INVITE_MS = 300_000L; // 5 minutes

    /**
     * The inviter UUID is also the key of the inner map. inviterName is what accept and decline
     * match against, ignoring case. expiresMs is an absolute wall-clock time in milliseconds.
     */
    private record Invite(UUID inviter, String inviterName, long expiresMs) {}

    /** target player → (inviter → invite). In-memory: a server restart simply lapses invites. */
    private static final Map<UUID, Map<UUID, Invite>> INVITES = new ConcurrentHashMap<>();

    private CoopService() {}

    /**
     * Drops every pending invite for every player. Team data held by MiningTeamManager is not
     * touched.
     */
    public static void reset() {
        INVITES.clear();
    }

    // --- messaging --------------------------------------------------------------------------

    private static void tell(ServerPlayer p, String key, ChatFormatting color, Object... args) {
        // The args fill the translation's placeholders, and the colour is applied to the whole
        // message.
        p.sendSystemMessage(Component.translatable(key, args).withStyle(color));
    }

    /**
     * Only invite and accept call this gate; decline, leave, kick, setRule, setAccess, deposit and
     * payout run whatever poolsEnabled says.
     */
    private static boolean enabled(ServerPlayer p) {
        if (BlockByteConfig.get().poolsEnabled) {
            return true;
        }
        tell(p, "message.blockbyte.pool.disabled", ChatFormatting.RED);
        return false;
    }

    private static String name(UUID id) {
        String n = StatsManager.nameOf(id);
        // An empty stored name falls back to the first group of the UUID string, which is the
        // eight hex characters before the first hyphen.
        return n.isEmpty() ? id.toString().substring(0, 8) : n;
    }

    // --- invites ----------------------------------------------------------------------------

    public static void invite(ServerPlayer from, String targetName) {
        // The checks run in order: pools enabled, target online under that exact name, target not
        // the sender, sender teamless or the team owner, and target teamless. The first check that
        // fails messages the sender and stops.
        if (!enabled(from)) {
            return;
        }
        MinecraftServer server = from.level().getServer();
        ServerPlayer target = server.getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            tell(from, "message.blockbyte.coop.not_online", ChatFormatting.RED, targetName);
            return;
        }
        if (target.getUUID().equals(from.getUUID())) {
            // Inviting yourself reuses the self-payment message key.
            tell(from, "message.blockbyte.pay.self", ChatFormatting.RED);
            return;
        }

        // Only a team's owner may grow it.
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(from.getUUID());
        // A sender with no team passes this check; their team is only created later, when someone
        // accepts.
        if (team != null && !team.owner.equals(from.getUUID())) {
            tell(from, "message.blockbyte.coop.owner_only", ChatFormatting.RED);
            return;
        }
        if (MiningTeamManager.getTeamForPlayer(target.getUUID()) != null) {
            tell(from, "message.blockbyte.coop.already_in", ChatFormatting.RED, target.getGameProfile().name());
            return;
        }

        // Because the inner key is the inviter, a repeat invite from the same sender replaces the
        // earlier one and restarts the five minutes, while invites from different senders sit side
        // by side. For example, an invite sent at 1,000,000 ms expires at 1,300,000 ms.
        INVITES.computeIfAbsent(target.getUUID(), k -> new ConcurrentHashMap<>())
                .put(from.getUUID(), new Invite(from.getUUID(), from.getGameProfile().name(),
                        System.currentTimeMillis() + INVITE_MS));

        // Clickable accept/decline buttons.
        String inviter = from.getGameProfile().name();
        // Each button runs the coop command with the inviter's name, which takeInvite later
        // matches without regard to case.
        Component accept = Component.translatable("message.blockbyte.coop.accept_button")
                .withStyle(s -> s.withColor(ChatFormatting.GREEN).withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/blockbyte coop accept " + inviter)));
        Component decline = Component.translatable("message.blockbyte.coop.decline_button")
                .withStyle(s -> s.withColor(ChatFormatting.RED).withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/blockbyte coop decline " + inviter)));
        target.sendSystemMessage(Component.translatable("message.blockbyte.coop.invited", inviter, accept, decline)
                .withStyle(ChatFormatting.YELLOW));
        tell(from, "message.blockbyte.coop.invite_sent", ChatFormatting.GREEN, target.getGameProfile().name());
        // Refreshes the target's list of pending invites. The sender's view is not refreshed here.
        sendInfo(target);
    }

    /**
     * Returns null when the player has no invite map or no live invite matches the name. A match
     * is removed before it is returned, so each invite can be redeemed only once.
     */
    private static Invite takeInvite(ServerPlayer player, String inviterName) {
        Map<UUID, Invite> mine = INVITES.get(player.getUUID());
        if (mine == null) {
            return null;
        }
        // Expired entries are purged first. The strict < comparison means an invite expiring at
        // 1,300,000 ms still counts at exactly that moment and is gone from 1,300,001 ms on, the
        // same boundary that sendInfo uses.
        mine.values().removeIf(inv -> inv.expiresMs() < System.currentTimeMillis());
        for (Invite i : mine.values()) {
            if (i.inviterName().equalsIgnoreCase(inviterName)) {
                mine.remove(i.inviter());
                return i;
            }
        }
        return null;
    }

    public static void accept(ServerPlayer player, String inviterName) {
        if (!enabled(player)) {
            return;
        }
        Invite inv = takeInvite(player, inviterName);
        if (inv == null) {
            tell(player, "message.blockbyte.coop.no_invite", ChatFormatting.RED);
            return;
        }
        // takeInvite has already used up the invite by this point, so a player told to leave their
        // team first will need a fresh invite.
        if (MiningTeamManager.getTeamForPlayer(player.getUUID()) != null) {
            tell(player, "message.blockbyte.coop.leave_first", ChatFormatting.RED);
            return;
        }
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(inv.inviter());
        // If the inviter still has no team, one named "<inviterName>'s co-op" is created with them
        // as owner. If they have since joined a team they don't own, the invite is refused.
        if (team == null) {
            team = MiningTeamManager.createTeam(inv.inviter(), inv.inviterName() + "'s co-op");
        } else if (!team.owner.equals(inv.inviter())) {
            tell(player, "message.blockbyte.coop.no_invite", ChatFormatting.RED);
            return;
        }
        MiningTeamManager.addMember(team.id, player.getUUID());
        // Once the player has joined, all of their other pending invites are discarded.
        INVITES.remove(player.getUUID());
        broadcastToCoop(player.level().getServer(), team, "message.blockbyte.coop.joined",
                player.getGameProfile().name(), team.name);
    }

    /**
     * Unlike accept, this does not check poolsEnabled. It uses up the matching invite, and tells
     * the inviter only if they are online.
     */
    public static void decline(ServerPlayer player, String inviterName) {
        Invite inv = takeInvite(player, inviterName);
        if (inv == null) {
            tell(player, "message.blockbyte.coop.no_invite", ChatFormatting.RED);
            return;
        }
        tell(player, "message.blockbyte.coop.declined", ChatFormatting.GRAY, inv.inviterName());
        ServerPlayer inviter = player.level().getServer().getPlayerList().getPlayer(inv.inviter());
        if (inviter != null) {
            tell(inviter, "message.blockbyte.coop.declined_by", ChatFormatting.GRAY, player.getGameProfile().name());
        }
        sendInfo(player);
    }

    // --- membership -------------------------------------------------------------------------

    public static void leave(ServerPlayer player) {
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(player.getUUID());
        if (team == null) {
            tell(player, "command.blockbyte.team.none", ChatFormatting.RED);
            return;
        }
        boolean owner = team.owner.equals(player.getUUID());
        // The member list is copied before leaveTeam runs, so the loop below notifies the
        // membership as it stood before the departure.
        List<UUID> members = new ArrayList<>(team.members);
        MiningTeamManager.leaveTeam(player.getUUID());
        MinecraftServer server = player.level().getServer();
        for (UUID m : members) {
            ServerPlayer p = server.getPlayerList().getPlayer(m);
            if (p == null) {
                continue;
            }
            // Chooses the "disbanded" message when the player leaving owned the team, and the
            // "left" message otherwise.
            tell(p, owner ? "message.blockbyte.coop.disbanded" : "message.blockbyte.coop.left",
                    ChatFormatting.YELLOW, player.getGameProfile().name(), team.name);
            sendInfo(p);
        }
    }

    public static void kick(ServerPlayer owner, String targetName) {
        MiningTeamManager.Team team = ownedCoop(owner);
        if (team == null) {
            return;
        }
        UUID target = null;
        // Members are matched by display name, including name()'s UUID-prefix fallback. There is
        // no break, so if two members share a name the last one matched is chosen.
        for (UUID m : team.members) {
            if (name(m).equalsIgnoreCase(targetName)) {
                target = m;
            }
        }
        // Kicking yourself is reported as "not a member", the same as an unknown name.
        if (target == null || target.equals(owner.getUUID())) {
            tell(owner, "command.blockbyte.team.not_member", ChatFormatting.RED, targetName);
            return;
        }
        MiningTeamManager.removeMember(team.id, target);
        tell(owner, "command.blockbyte.team.kicked", ChatFormatting.YELLOW, targetName, team.name);
        ServerPlayer p = owner.level().getServer().getPlayerList().getPlayer(target);
        if (p != null) {
            tell(p, "command.blockbyte.team.removed", ChatFormatting.RED, team.name);
            sendInfo(p);
        }
        sendInfo(owner);
    }

    // --- splitting rules + the money box ----------------------------------------------------

    public static void setRule(ServerPlayer owner, String rule) {
        MiningTeamManager.Team team = ownedCoop(owner);
        if (team == null) {
            return;
        }
        CoopMath.SplitRule r;
        try {
            // The name is uppercased and looked up in CoopMath.SplitRule. For example, "hashrate"
            // becomes HASHRATE; an unknown name throws, and the player is told the rule is
            // invalid.
            r = CoopMath.SplitRule.valueOf(rule.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            tell(owner, "message.blockbyte.coop.bad_rule", ChatFormatting.RED);
            return;
        }
        // flush has to run while team.splitRule still holds the old value.
        MiningPools.flush(team); // flush the pools before the rule changes
        // The rule is stored as its enum name; sendInfo converts it back with SplitRule.parse.
        team.splitRule = r.name();
        // The field was changed directly on the team object, so the manager's data is marked as
        // changed by hand.
        MiningTeamManager.markDirty();
        broadcastToCoop(owner.level().getServer(), team, "message.blockbyte.coop.rule_set",
                Component.translatable("gui.blockbyte.coop.rule." + r.name().toLowerCase(Locale.ROOT)));
    }

    /** Sets the player's own sharing model; no team ownership is needed. */
    public static void setAccess(ServerPlayer player, String mode) {
        CoopMath.AccessMode m;
        try {
            m = CoopMath.AccessMode.valueOf(mode.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            tell(player, "message.blockbyte.coop.bad_access", ChatFormatting.RED);
            return;
        }
        // The mode is stored per player in StatsManager. AccessControl.can reads the machine
        // owner's mode from there and passes it to CoopMath.allows.
        StatsManager.setAccess(player.getUUID(), m);
        tell(player, "message.blockbyte.coop.access_set", ChatFormatting.GREEN,
                Component.translatable("gui.blockbyte.access." + m.name().toLowerCase(Locale.ROOT)));
        sendInfo(player);
    }

    public static void deposit(ServerPlayer player, long cents) {
        // Whether a deposit succeeds is decided entirely by MiningPools.deposit. On failure
        // nothing is synced and the client is not refreshed.
        if (!MiningPools.deposit(player.getUUID(), cents)) {
            tell(player, "message.blockbyte.coop.deposit_failed", ChatFormatting.RED);
            return;
        }
        tell(player, "message.blockbyte.coop.deposited", ChatFormatting.GREEN, Fmt.bce(cents));
        // Pushes the player's bank balance, which the deposit changed, alongside the co-op info.
        BlockByteBank.syncPlayer(player);
        sendInfo(player);
    }

    /**
     * Owner-triggered settlement of the team's pools.
     */
    public static void payout(ServerPlayer owner) {
        MiningTeamManager.Team team = ownedCoop(owner);
        if (team == null) {
            return;
        }
        // Pays out all of the team's pools before every online member hears about it.
        MiningPools.settleAll(team);
        broadcastToCoop(owner.level().getServer(), team, "message.blockbyte.coop.paid_out", team.name);
    }

    /**
     * The owner's team, or null (having messaged the player) if they don't own one.
     */
    private static MiningTeamManager.Team ownedCoop(ServerPlayer p) {
        // A player who is teamless and a member who is not the owner get the same owner_only
        // message, and both produce null.
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(p.getUUID());
        if (team == null || !team.owner.equals(p.getUUID())) {
            tell(p, "message.blockbyte.coop.owner_only", ChatFormatting.RED);
            return null;
        }
        return team;
    }

    private static void broadcastToCoop(MinecraftServer server, MiningTeamManager.Team team,
                                        String key, Object... args) {
        // Offline members are skipped. Every online member gets the message in green, followed by
        // a fresh CoopInfoPayload.
        for (UUID m : team.members) {
            ServerPlayer p = server.getPlayerList().getPlayer(m);
            if (p != null) {
                tell(p, key, ChatFormatting.GREEN, args);
                sendInfo(p);
            }
        }
    }

    // --- packet routing ---------------------------------------------------------------------

    public static void handle(CoopActionPayload payload, ServerPlayer player) {
        // DEPOSIT reads amount(); LEAVE and PAYOUT ignore the payload's fields; every other action
        // reads arg(). Any unknown action code just re-sends the player's co-op info, so it works
        // as a refresh.
        switch (payload.action()) {
            case CoopActionPayload.INVITE -> invite(player, payload.arg());
            case CoopActionPayload.ACCEPT -> accept(player, payload.arg());
            case CoopActionPayload.DECLINE -> decline(player, payload.arg());
            case CoopActionPayload.LEAVE -> leave(player);
            case CoopActionPayload.KICK -> kick(player, payload.arg());
            case CoopActionPayload.SET_RULE -> setRule(player, payload.arg());
            case CoopActionPayload.DEPOSIT -> deposit(player, payload.amount());
            case CoopActionPayload.PAYOUT -> payout(player);
            case CoopActionPayload.SET_ACCESS -> setAccess(player, payload.arg());
            default -> sendInfo(player);
        }
    }

    /**
     * Push the full co-op state (or "none", plus pending invites) to one player.
     */
    public static void sendInfo(ServerPlayer player) {
        // Expired invites are left out of the list but not removed from INVITES; only takeInvite
        // removes them.
        Map<UUID, Invite> mine = INVITES.getOrDefault(player.getUUID(), Map.of());
        List<String> invites = new ArrayList<>();
        for (Invite i : mine.values()) {
            if (i.expiresMs() >= System.currentTimeMillis()) {
                invites.add(i.inviterName());
            }
        }

        CoopInfoPayload info;
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(player.getUUID());
        if (team == null) {
            // A player with no team gets empty names, no members, "HASHRATE" as the rule and zero
            // shared cash and bby. Their invites and their own access mode are still included.
            info = new CoopInfoPayload(false, "", "", false, List.of(),
                    "HASHRATE", 0L, 0.0, invites, StatsManager.accessOf(player.getUUID()).name());
        } else {
            // The owner is listed first, then the other members in team.members order, leaving out
            // the owner if it appears there too.
            List<String> members = new ArrayList<>();
            members.add(name(team.owner));
            for (UUID m : team.members) {
                if (!m.equals(team.owner)) {
                    members.add(name(m));
                }
            }
            // SplitRule.parse normalises the stored rule string before its name is sent to the
            // client.
            info = new CoopInfoPayload(true, team.name, name(team.owner),
                    team.owner.equals(player.getUUID()), members,
                    CoopMath.SplitRule.parse(team.splitRule).name(), team.sharedCashCents, team.sharedBby,
                    invites, StatsManager.accessOf(player.getUUID()).name());
        }
        Services.platform().sendToPlayer(player, info);
    }
}
