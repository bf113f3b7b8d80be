package com.solreno.blockbyte.network;

import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.CoopMath;
import com.solreno.blockbyte.economy.MiningMath;
import com.solreno.blockbyte.progression.StatsManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Teams-as-pools: members' mined BBY either goes to the team's shared BBY
 * wallet or into a pending pool that {@link #flush} splits among members by
 * contribution weight. Cash flows through the shared team wallet
 * ({@link MiningTeamManager.Team#sharedCashCents}): members {@link #deposit}
 * into it and the electricity bill {@link #payBill drains} it first.
 * Leaving members are paid their share of both shared wallets.
 */
public final class MiningPools {
    private MiningPools() {}

    public static boolean isPooled(UUID owner) {
        return owner != null && BlockByteConfig.get().poolsEnabled
                && MiningTeamManager.getTeamForPlayer(owner) != null;
    }

    /** The team's split rule, parsed from its stored name. */
    public static CoopMath.SplitRule rule(MiningTeamManager.Team team) {
        return CoopMath.SplitRule.parse(team.splitRule);
    }

    /** Record a member's mined BBY and their effective hashrate (the
     * contribution weight).
     *
     * <p>For {@code SplitRule.WALLET} the BBY is credited straight to
     * {@code sharedBby} instead of the pending pool, and no pool weight is
     * accumulated.
     */
    public static void contribute(UUID owner, double bby, double effectiveHash) {
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(owner);
        // Non-positive BBY records nothing, not even contribution weight.
        if (team == null || bby <= 0) return;
        // Lifetime weight accrues under every rule, WALLET included, because settlement reads it.
        team.contribLifetime.merge(owner, Math.max(0, effectiveHash), Double::sum);
        if (rule(team) == CoopMath.SplitRule.WALLET) {
            team.sharedBby += bby;
        } else {
            team.poolPendingBby += bby;
            team.poolContrib.merge(owner, Math.max(0, effectiveHash), Double::sum);
        }
        MiningTeamManager.markDirty();
    }

    public static void noteBlockFound(UUID owner) {
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(owner);
        if (team != null) team.poolBlocksFound++;
    }

    /** Flush any pending pool BBY of every team into member shares. */
    public static void tick() {
        for (MiningTeamManager.Team team : MiningTeamManager.allTeams()) flush(team);
    }

    /** Split {@link #contribute the pending pool} among members by contribution weight. */
    public static void flush(MiningTeamManager.Team team) {
        // Pending amounts below one millionth are left to accumulate.
        if (team.poolPendingBby < 1e-6) return;
        List<UUID> ids = new ArrayList<>(team.members);
        double[] weights = new double[ids.size()];
        boolean equal = rule(team) == CoopMath.SplitRule.EQUAL;
        for (int i = 0; i < ids.size(); i++) {
            // Members with no contribution this round get weight 0 unless the rule is EQUAL.
            weights[i] = equal ? 1.0 : team.poolContrib.getOrDefault(ids.get(i), 0.0);
        }
        double[] shares = MiningMath.poolShares(team.poolPendingBby, weights);
        double paid = 0;
        for (int i = 0; i < ids.size(); i++) {
            if (shares[i] <= 0) continue;
            // Credited amount is floored to 6 decimals, e.g. 0.1234567 becomes 0.123456; the rest
            // stays pending.
            BigDecimal credit = BigDecimal.valueOf(shares[i]).setScale(6, RoundingMode.FLOOR);
            BlockByteBank.addBby(ids.get(i), credit);
            StatsManager.addMined(ids.get(i), credit.doubleValue());
            paid += credit.doubleValue();
        }
        // If nobody has weight, nothing is paid, and both the pending BBY and the weights stay for
        // a later flush.
        if (paid <= 0) return;
        // Clamped so floating-point rounding cannot leave a negative pending amount.
        team.poolPendingBby = Math.max(0, team.poolPendingBby - paid);
        team.poolTotalPaid += paid;
        team.poolContrib.clear();
        MiningTeamManager.markDirty();
    }

    /** Lifetime effective-hashrate weights, aligned to {@code ids}. */
    private static double[] lifetime(MiningTeamManager.Team team, List<UUID> ids) {
        double[] c = new double[ids.size()];
        for (int i = 0; i < ids.size(); i++) c[i] = team.contribLifetime.getOrDefault(ids.get(i), 0.0);
        return c;
    }

    /** Settle a single member leaving a team that keeps going: flush the pool,
     * then pay out their share of the shared cash and BBY wallets (EQUAL rule
     * stays equal, anything else is weighted by lifetime hashrate). */
    public static void settleLeaving(MiningTeamManager.Team team, UUID member) {
        // Flushing first pays the pending pool under current membership, leaver included, before
        // the wallets are split.
        flush(team);
        List<UUID> ids = new ArrayList<>(team.members);
        int idx = ids.indexOf(member);
        if (idx < 0) return;
        // Every rule other than EQUAL, WALLET included, settles by lifetime hashrate.
        CoopMath.SplitRule settle = rule(team) == CoopMath.SplitRule.EQUAL
                ? CoopMath.SplitRule.EQUAL : CoopMath.SplitRule.HASHRATE;
        double[] contrib = lifetime(team, ids);
        long cash = CoopMath.leaverShareCents(settle, contrib, idx, team.sharedCashCents);
        double bby = CoopMath.leaverShareBby(settle, contrib, idx, team.sharedBby);
        team.sharedCashCents -= cash;
        team.sharedBby = Math.max(0, team.sharedBby - bby);
        if (cash > 0) BlockByteBank.addCash(member, cash);
        if (bby > 0) BlockByteBank.addBby(member, BigDecimal.valueOf(bby).setScale(6, RoundingMode.FLOOR));
        MiningTeamManager.markDirty();
    }

    /** Team dissolving: pay EVERY member their proportional claim on the
     * shared wallets. Shares are floored; leftover cash dust goes to the owner. */
    public static void settleAll(MiningTeamManager.Team team) {
        flush(team);
        List<UUID> ids = new ArrayList<>(team.members);
        if (ids.isEmpty()) return;
        CoopMath.SplitRule settle = rule(team) == CoopMath.SplitRule.EQUAL
                ? CoopMath.SplitRule.EQUAL : CoopMath.SplitRule.HASHRATE;
        double[] f = CoopMath.fractions(settle, lifetime(team, ids));
        long cashPaid = 0;
        double bbyPaid = 0;
        for (int i = 0; i < ids.size(); i++) {
            // Cents are floored per member, so the sum paid can fall short of the wallet.
            long c = (long) Math.floor(team.sharedCashCents * f[i]);
            // Floors to 6 decimals, e.g. 10.0 × 1/3 = 3.3333333 gives 3.333333.
            double b = Math.floor(team.sharedBby * f[i] * 1_000_000) / 1_000_000.0;
            if (c > 0) BlockByteBank.addCash(ids.get(i), c);
            if (b > 0) BlockByteBank.addBby(ids.get(i), BigDecimal.valueOf(b).setScale(6, RoundingMode.FLOOR));
            cashPaid += c;
            bbyPaid += b;
        }
        team.sharedCashCents -= cashPaid;
        team.sharedBby = Math.max(0, team.sharedBby - bbyPaid);
        // A remainder below the member count goes to the owner, e.g. 100 cents over 3 equal
        // members leaves 1 cent. A larger remainder stays in the wallet.
        if (team.sharedCashCents > 0 && team.sharedCashCents < ids.size()) {
            // Dust too small to split fairly: the owner takes the crumbs.
            BlockByteBank.addCash(team.owner, team.sharedCashCents);
            team.sharedCashCents = 0;
        }
        MiningTeamManager.markDirty();
    }

    /** Cash a base's owner can spend on its bill: own bank plus the team wallet. */
    public static long availableCash(UUID owner) {
        // Shared cash counts only when pools are enabled, and a negative team balance counts as
        // zero.
        MiningTeamManager.Team team = isPooled(owner) ? MiningTeamManager.getTeamForPlayer(owner) : null;
        return BlockByteBank.getCash(owner) + (team != null ? Math.max(0, team.sharedCashCents) : 0);
    }

    /**
     * Pays an electricity bill from the team's shared cash first, then the
     * base owner's personal cash. Returns false if the two together can't
     * cover the full bill.
     */
    public static boolean payBill(UUID owner, long cents) {
        if (cents <= 0) return true;
        MiningTeamManager.Team team = isPooled(owner) ? MiningTeamManager.getTeamForPlayer(owner) : null;
        long shared = team != null ? Math.max(0, team.sharedCashCents) : 0;
        // The combined check runs before anything is deducted, so a shortfall leaves both wallets
        // untouched.
        if (shared + BlockByteBank.getCash(owner) < cents) return false;
        long fromShared = Math.min(shared, cents);
        long fromOwner = cents - fromShared;
        // The owner's part is deducted first. The team wallet is debited only after that succeeds.
        if (fromOwner > 0 && !BlockByteBank.deductCash(owner, fromOwner)) return false;
        if (team != null && fromShared > 0) {
            team.sharedCashCents -= fromShared;
            MiningTeamManager.markDirty();
        }
        return true;
    }

    /** Any member deposits into the team's shared cash wallet. */
    public static boolean deposit(UUID member, long cents) {
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(member);
        // Cash is deducted last in this condition, so nothing is taken for a missing team or
        // non-positive amount.
        if (team == null || cents <= 0 || !BlockByteBank.deductCash(member, cents)) return false;
        team.sharedCashCents += cents;
        MiningTeamManager.markDirty();
        return true;
    }

    /** A base's human-facing operator line ("Alice & Bob", "Alice, Bob +3"); empty for an unclaimed base. */
    public static String ownerLabel(UUID owner) {
        if (owner == null) return "";
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(owner);
        if (team == null) return name(owner);
        List<String> names = new ArrayList<>();
        names.add(name(team.owner));
        // The owner is always listed first; the other names follow set iteration order.
        for (UUID m : team.members) if (!m.equals(team.owner)) names.add(name(m));
        if (names.size() == 1) return names.get(0);
        if (names.size() == 2) return names.get(0) + " & " + names.get(1);
        // Five names give "A, B +3".
        return names.get(0) + ", " + names.get(1) + " +" + (names.size() - 2);
    }

    private static String name(UUID id) {
        String n = StatsManager.nameOf(id);
        // Unnamed players fall back to the first 8 characters of their UUID string.
        return n.isEmpty() ? id.toString().substring(0, 8) : n;
    }

    /** A pool's standing for the dashboard: membership + your share of live hashrate. */
    public record PoolInfo(String name, int members, double hashrate, double yourShare,
                           double totalPaid, long blocksFound) {}

    /** Pool standing from {@code player}'s perspective; null if they aren't pooled. */
    public static PoolInfo infoFor(UUID player) {
        if (!isPooled(player)) return null;
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(player);
        double total = 0, mine = 0;
        for (UUID m : team.members) {
            // Owner-only telemetry per member, so controllers reachable through team access are
            // not counted once per member.
            double h = MiningNetworkRegistry.getTelemetryForOwner(m).hashrate();
            total += h;
            if (m.equals(player)) mine = h;
        }
        return new PoolInfo(team.name, team.members.size(), total,
                total > 0 ? mine / total : 0, team.poolTotalPaid, team.poolBlocksFound);
    }
}
