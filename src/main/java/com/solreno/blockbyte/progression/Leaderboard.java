package com.solreno.blockbyte.progression;

import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.network.MiningNetworkRegistry;
import com.solreno.blockbyte.network.MiningPools;
import com.solreno.blockbyte.network.payloads.LeaderboardPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the server-wide leaderboard from live server state: net worth from BlockByteBank and
 * the market price, BBY mined and contracts from StatsManager's lifetime tallies, and live
 * hashrate from the telemetry registry.
 */
public final class Leaderboard {

    /**
     * Rows sent per board. Players ranked below this still count toward yourRank.
     */
    private static final int TOP = 10;

    private Leaderboard() {
    }

    /** Cash plus the held BBY at the live market price. */
    public static double netWorth(UUID id) {
        // getCash is divided by 100, so 1234 plus 2 BBY at a price of 5.0 gives 12.34 + 10.0 =
        // 22.34.
        return BlockByteBank.getCash(id) / 100.0
                + BlockByteBank.getBby(id).doubleValue() * MarketSimulation.getCurrentPrice();
    }

    /**
     * Builds four boards, indexed 0 to 3 by value(): net worth, BBY mined, live hashrate and
     * contracts. Each board shows at most TOP rows, but the viewer is ranked over the whole sorted
     * list, so yourRank can exceed TOP.
     */
    public static LeaderboardPayload build(ServerPlayer viewer) {
        // Everyone with lifetime stats or a wallet, plus the viewer.
        Set<UUID> everyone = new HashSet<>(StatsManager.all().keySet());
        everyone.addAll(BlockByteBank.walletOwners());
        everyone.add(viewer.getUUID());

        boolean showNames = BlockByteConfig.get().leaderboardShowNames;
        List<LeaderboardPayload.Board> boards = new ArrayList<>();
        for (int cat = 0; cat < 4; cat++) {
            List<Map.Entry<UUID, Double>> entries = new ArrayList<>();
            for (UUID id : everyone) {
                entries.add(Map.entry(id, value(id, cat)));
            }
            // Drop never-scored players, but always keep the viewer on the board.
            entries.removeIf(e -> e.getValue() <= 0 && !e.getKey().equals(viewer.getUUID()));
            // Sorts in descending order. Tied players keep the HashSet's iteration order, which is
            // unspecified.
            entries.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
            List<LeaderboardPayload.Row> rows = new ArrayList<>();
            // Always set by the loop below, because removeIf never drops the viewer.
            int yourRank = 0;
            for (int i = 0; i < entries.size(); i++) {
                UUID id = entries.get(i).getKey();
                boolean you = id.equals(viewer.getUUID());
                if (you) {
                    yourRank = i + 1;
                }
                if (i < TOP) {
                    // Other players show as "#n" unless names are enabled and known;
                    // your own row always shows your name.
                    String name = StatsManager.nameOf(id);
                    if (you) {
                        name = viewer.getGameProfile().name();
                    } else if (!showNames || name.isEmpty()) {
                        // The placeholder is the row's rank, so it changes as standings move.
                        name = "#" + (i + 1);
                    }
                    rows.add(new LeaderboardPayload.Row(name, entries.get(i).getValue(),
                            StatsManager.get(id).goldenRigs, you));
                }
            }
            boards.add(new LeaderboardPayload.Board(cat, rows, yourRank, value(viewer.getUUID(), cat)));
        }

        StatsManager.PlayerStats s = StatsManager.get(viewer.getUUID());
        LeaderboardPayload.Records records = new LeaderboardPayload.Records(
                s.bbyMined, s.blocksFound, s.bestBlockFind, s.contracts, s.peakHashrate, s.goldenRigs);

        MiningPools.PoolInfo info = MiningPools.infoFor(viewer.getUUID());
        LeaderboardPayload.Pool pool = info == null ? LeaderboardPayload.Pool.NONE
                : new LeaderboardPayload.Pool(true, info.name(), info.members(), info.hashrate(),
                        info.yourShare(), info.totalPaid(), info.blocksFound());

        // Rivals exist only when several players are known on this server; single-player
        // worlds are always solo.
        boolean solo = everyone.size() <= 1 || viewer.level().getServer().isSingleplayer();
        return new LeaderboardPayload(boards, records, pool, solo);
    }

    /**
     * Category numbers follow the board order built above. Any value other than 0, 1 or 2 reads
     * contracts.
     */
    private static double value(UUID id, int category) {
        return switch (category) {
            case LeaderboardPayload.NET_WORTH -> netWorth(id);
            case LeaderboardPayload.MINED -> StatsManager.get(id).bbyMined;
            case LeaderboardPayload.HASHRATE -> MiningNetworkRegistry.getTelemetryForOwner(id).hashrate();
            default -> StatsManager.get(id).contracts;
        };
    }
}
