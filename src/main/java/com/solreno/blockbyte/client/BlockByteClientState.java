/*
 * Static fields hold the latest values the client has received from the server: wallet and mining
 * figures, market candles and prices, research progress, contracts, news, leaderboard, co-op and
 * onboarding data, sell order price, heist progress and alert counts. ClientPayloadHandlers writes
 * these as payloads arrive, and other client code reads them directly. reset puts every field back
 * to its starting value except heistProgress, heistProgressAt and alertsSeen, which it leaves as
 * they are.
 */
package com.solreno.blockbyte.client;

import com.solreno.blockbyte.network.payloads.CoopInfoPayload;
import com.solreno.blockbyte.network.payloads.LeaderboardPayload;
import com.solreno.blockbyte.network.payloads.PowerSplitCodec;
import com.solreno.blockbyte.network.payloads.SyncContractsPayload;
import com.solreno.blockbyte.network.payloads.SyncMarketPayload;

import java.util.ArrayList;
import java.util.List;

/** Client-side mirror of synced server state. */
public final class BlockByteClientState {

    private BlockByteClientState() {}

    public static double bby;
    public static long cashCents;
    public static double bbyPrice;
    public static double hashrate;
    public static double watts;
    public static int minersCount;
    public static int blocksUntilHalving;
    public static int halvingCount;
    public static double generatorWatts;
    public static double batteryPercent;
    public static double bbyPerHour;
    public static double powerCostPerHourCents;
    public static long debtCents;
    /**
     * Holds -1 until the first sync payload supplies a status, and again after reset.
     */
    public static int controllerStatus = -1;
    public static double solarWatts;
    /**
     * Starts as a zeroed array of the codec's size. onSync then replaces it with the payload's own
     * array.
     */
    public static double[] powerSplit = new double[PowerSplitCodec.SIZE];
    public static int marketEvent;
    public static int marketEventTicks;

    /**
     * These start as empty arrays rather than null, so readers can loop over them before the first
     * market or price payload arrives.
     */
    public static float[] candlesHour = new float[0];
    public static float[] candlesDay = new float[0];
    public static float[] candlesWeek = new float[0];
    public static long[] buyPrices = new long[0];
    public static long[] sellPrices = new long[0];

    public static long engineeringXp;
    public static long lifetimeXp;
    public static int engineeringLevel = 1;
    /**
     * Handlers replace these lists with fresh copies rather than changing them in place.
     */
    public static List<String> unlockedResearchNodes = new ArrayList<>();
    public static List<SyncContractsPayload.ContractEntry> corporateContracts =
            new ArrayList<>();
    public static List<SyncMarketPayload.News> news =
            new ArrayList<>();
    /**
     * Stays null until its payload arrives, and is set back to null by reset.
     */
    public static LeaderboardPayload leaderboard;
    public static int blockFindsSeen = 0;
    public static String lastBlockFind = "";
    public static CoopInfoPayload coop;
    public static int onboardingDone = 0;
    public static boolean trackerVisible = false;
    public static boolean trackerOff = false;

    /**
     * Builds new arrays and lists instead of clearing the old ones, so a reference held elsewhere
     * keeps its old contents.
     */
    public static void reset() {
        bby = 0; cashCents = 0; bbyPrice = 0; hashrate = 0; watts = 0; minersCount = 0;
        blocksUntilHalving = 0; halvingCount = 0; generatorWatts = 0; batteryPercent = 0; bbyPerHour = 0;
        powerCostPerHourCents = 0; debtCents = 0; controllerStatus = -1; solarWatts = 0; powerSplit = new double[PowerSplitCodec.SIZE]; marketEvent = 0; marketEventTicks = 0;
        candlesHour = new float[0]; candlesDay = new float[0]; candlesWeek = new float[0];
        buyPrices = new long[0]; sellPrices = new long[0];
        engineeringXp = 0; lifetimeXp = 0; engineeringLevel = 1; unlockedResearchNodes = new ArrayList<>();
        corporateContracts = new ArrayList<>(); news = new ArrayList<>();
        leaderboard = null; blockFindsSeen = 0; coop = null; onboardingDone = 0;
        trackerVisible = false; trackerOff = false; lastBlockFind = ""; sellOrderPrice = 0;
    }

    /**
     * Written by every sell order payload, filled or not. reset sets it back to 0.
     */
    public static double sellOrderPrice = 0;

    public static boolean hasUnlocked(String nodeId) {
        // Linear search through the synced list of unlocked node ids.
        return unlockedResearchNodes.contains(nodeId);
    }

    /** Heist progress synced from the server (-1 when none) and the client time it arrived. */
    public static float heistProgress = -1f;
    /**
     * Wall-clock milliseconds at arrival, so readers can tell how old the progress value is.
     */
    public static long heistProgressAt = 0;
    /**
     * Per-kind alert counters, indexed by alert kind. The array is final, so reset never replaces
     * it.
     */
    public static final int[] alertsSeen = new int[8];
}
