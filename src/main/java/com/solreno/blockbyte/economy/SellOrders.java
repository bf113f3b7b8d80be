package com.solreno.blockbyte.economy;

import com.solreno.blockbyte.network.payloads.SellOrderPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.Fmt;

import java.math.BigDecimal;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Per-player sell orders: once the market price reaches a player's target,
 *  their whole BBY wallet is sold through TradeService and the order is
 *  cleared. */
public final class SellOrders {

    /** An order target may be at most 3x the live price. */
    public static final double MAX_FACTOR = 3.0;

    private SellOrders() {}

    /** Pure validity check: an order must sit above the current price
     *  and within the sanity band. */
    public static boolean validTarget(double target, double currentPrice) {
        // Rejects NaN, infinite and non-positive prices. At price 2.00, valid targets lie in
        // (2.00, 6.00].
        return Double.isFinite(target) && Double.isFinite(currentPrice)
                && currentPrice > 0 && target > currentPrice
                && target <= currentPrice * MAX_FACTOR;
    }

    /** Pure trigger check: the price has reached the order price. */
    public static boolean fills(double target, double price) {
        // A target of 0, meaning no order, never fills, even at a zero price.
        return target > 0 && price >= target;
    }

    /** The player's current order in $/BBY (0 = none). */
    public static double orderOf(ServerPlayer player) {
        return StatsManager.get(player.getUUID()).sellAtPrice;
    }

    /** Set or cancel an order: a target of 0 or less cancels; otherwise the
     *  target, rounded to cents, must lie above the market price and within
     *  MAX_FACTOR of it. */
    public static void set(ServerPlayer player, double target) {
        if (target <= 0) {
            StatsManager.setSellAt(player.getUUID(), 0);
            player.sendOverlayMessage(Component.translatable("message.blockbyte.order.cancelled")
                    .withStyle(ChatFormatting.YELLOW));
        } else if (!validTarget(target, MarketSimulation.getCurrentPrice())
                || Math.round(target * 100.0) / 100.0 <= MarketSimulation.getCurrentPrice()) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.order.invalid",
                            Fmt.price(MarketSimulation.getCurrentPrice() * MAX_FACTOR))
                    .withStyle(ChatFormatting.RED));
        } else {
            double rounded = Math.round(target * 100.0) / 100.0;
            StatsManager.setSellAt(player.getUUID(), rounded);
            player.sendOverlayMessage(Component.translatable("message.blockbyte.order.set",
                            Fmt.price(rounded)).withStyle(ChatFormatting.GREEN));
        }
        // The client is synced in every branch, including a rejected target, so it always shows
        // the stored order.
        sync(player, false, "", 0);
    }

    /** Push the current state (+ optional fill result) to the client. */
    public static void sync(ServerPlayer player, boolean filled, String sold, long cents) {
        Services.platform().sendToPlayer(player,
                new SellOrderPayload(orderOf(player), filled, sold, cents));
    }

    /** Fills every online player's order the current price has reached. */
    public static void tick(MinecraftServer server) {
        double price = MarketSimulation.getCurrentPrice();
        // Only online players are checked; an offline player's order waits until they are online
        // on a later tick.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            double target = orderOf(player);
            if (!fills(target, price)) continue;

            // One-shot: consume the order BEFORE selling.
            StatsManager.setSellAt(player.getUUID(), 0);

            BigDecimal wallet = BlockByteBank.getBby(player.getUUID());
            // An empty wallet still consumes the order; the client is told there was no fill.
            if (wallet.signum() <= 0) { sync(player, false, "", 0); continue; }

            long cashBefore = BlockByteBank.getCash(player.getUUID());
            TradeService.sellBby(player, wallet.doubleValue());
            // BCE earned and BBY sold are both measured as balance differences around the sale.
            // Earned is floored at 0 for the report.
            long earned = BlockByteBank.getCash(player.getUUID()) - cashBefore;
            BigDecimal sold = wallet.subtract(BlockByteBank.getBby(player.getUUID()));
            if (sold.signum() > 0) {
                // BigDecimal → string only — never .doubleValue() on the amount.
                sync(player, true,
                        sold.stripTrailingZeros().toPlainString(), Math.max(0, earned));
            } else {
                // Nothing sold; the order is already cleared.
                sync(player, false, "", 0);
            }
        }
    }
}
