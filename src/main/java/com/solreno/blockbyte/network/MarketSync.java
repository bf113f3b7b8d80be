package com.solreno.blockbyte.network;

import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.economy.NewsFeed;
import com.solreno.blockbyte.economy.ShopCatalog;
import com.solreno.blockbyte.economy.TradeService;
import com.solreno.blockbyte.network.payloads.SyncMarketPayload;
import com.solreno.blockbyte.network.payloads.SyncPricesPayload;
import com.solreno.blockbyte.platform.Services;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side pusher. Diffs the market, supply and news revisions against
 * what was last sent and pushes updates to players with an open terminal.
 */
public final class MarketSync {
    private MarketSync() {}

    /**
     * Starting at -1 makes the first tick after start or reset push everything, as long as no
     * revision ever reads -1.
     */
    private static int sentRevision = -1;
    private static int sentSupplyRevision = -1;
    private static int sentNewsRevision = -1;

    /** Forgets what was sent so the next tick re-sends everything. */
    public static void reset() {
        sentRevision = -1;
        sentSupplyRevision = -1;
        sentNewsRevision = -1;
    }

    /** Full push of everything clientside-visible about the market. */
    public static void sendMarket(ServerPlayer player) {
        // The event goes over the wire as an enum ordinal, so reordering the event constants
        // changes what clients decode.
        Services.platform().sendToPlayer(player, new SyncMarketPayload(
                MarketSimulation.getCurrentPrice(),
                MarketSimulation.getCurrentEvent().ordinal(),
                MarketSimulation.getEventTicksRemaining(),
                flatten(MarketSimulation.getCandles(MarketSimulation.Resolution.HOUR)),
                flatten(MarketSimulation.getCandles(MarketSimulation.Resolution.DAY)),
                flatten(MarketSimulation.getCandles(MarketSimulation.Resolution.WEEK)),
                NewsFeed.items().stream()
                        .map(n -> new SyncMarketPayload.News(n.key(), n.args()))
                        .toList()));
    }

    /** Buy+sell quote for one unit of every commodity, as seen by this player. */
    public static void sendPrices(ServerPlayer player) {
        List<ShopCatalog.Commodity> catalog = ShopCatalog.getCatalog();
        // Both arrays follow catalog order, so index i on the receiving side means the i-th
        // catalog commodity.
        long[] buy = new long[catalog.size()];
        long[] sell = new long[catalog.size()];
        for (int i = 0; i < catalog.size(); i++) {
            ShopCatalog.Commodity c = catalog.get(i);
            buy[i] = TradeService.quoteBuy(player, c, 1).total();
            sell[i] = TradeService.quoteSell(player, c, 1).total();
        }
        Services.platform().sendToPlayer(player, new SyncPricesPayload(buy, sell));
    }

    /**
     * Four floats per candle in open, high, low, close order, e.g. 3 candles give 12 floats.
     * Doubles are narrowed to float here.
     */
    private static float[] flatten(List<MarketSimulation.Candle> candles) {
        float[] out = new float[candles.size() * 4];
        for (int i = 0; i < candles.size(); i++) {
            MarketSimulation.Candle c = candles.get(i);
            out[i * 4] = (float) c.o;
            out[i * 4 + 1] = (float) c.h;
            out[i * 4 + 2] = (float) c.l;
            out[i * 4 + 3] = (float) c.c;
        }
        return out;
    }

    /** Per-tick diff pass: only players with an open terminal get anything. */
    public static void tick(MinecraftServer server) {
        boolean newMarket = MarketSimulation.revision() != sentRevision
                || NewsFeed.revision() != sentNewsRevision;
        // Recorded before the early return. A news change already makes newMarket true, so that
        // return never drops a news update.
        sentNewsRevision = NewsFeed.revision();
        boolean newPrices = MarketSimulation.supplyRevision() != sentSupplyRevision;
        // The sent revisions advance whether or not any session is open, so this diff only covers
        // changes made while a terminal exists.
        if (!newMarket && !newPrices) return;
        sentRevision = MarketSimulation.revision();
        sentSupplyRevision = MarketSimulation.supplyRevision();

        for (UUID id : TerminalSessions.openSessions()) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            // A session can outlive its player's connection; such ids are skipped.
            if (player == null) continue;
            if (newMarket) sendMarket(player);
            // A market change also re-sends the price quotes.
            if (newPrices || newMarket) sendPrices(player);
        }
    }
}
