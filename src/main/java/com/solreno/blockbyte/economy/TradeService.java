/*
 * Carries out shop trades on the server: multi-line purchases paid in cash cents and BBy, item
 * sales, selling wallet BBy for cash, and withdrawing cash into voucher items. Prices come from
 * ShopPricing, fed with the catalog fee (lowered by the wholesale broker research), live market
 * supply and, for purchases only, the current event's tech multiplier. Purchases and item sales
 * price the order before changing any balance or inventory, and invalid input stops them with a
 * red overlay message. A completed trade updates BlockByteBank and, where needed, MarketSimulation
 * supply, then plays a sound, sends a green message and syncs the player. Purchases, item sales
 * and BBy sales also award capped trading XP.
 */
package com.solreno.blockbyte.economy;

import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.items.CashVoucherItem;
import com.solreno.blockbyte.network.payloads.CheckoutPayload;
import com.solreno.blockbyte.network.payloads.OnboardingPayload;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.Fmt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side execution of shop purchases, item sales, BBy liquidation and
 * cash withdrawals. Every trade is validated and priced here from
 * server-side quotes.
 */
public final class TradeService {

    /**
     * Buying a commodity with this id adds the bought quantity to the player's golden rig count in
     * StatsManager, and selling it subtracts the sold quantity.
     */
    public static final String GOLDEN_RIG = "blockbyte:golden_rig";
    /** Micro-BBy units per whole BBy. */
    private static final BigDecimal MICRO = BigDecimal.valueOf(1_000_000L);

    private TradeService() {}

    // ── Modifiers ──────────────────────────────────────────────────────────

    private static boolean broker(UUID player) {
        // A null UUID counts as having no broker research, so the research lookup is never reached
        // with null.
        return player != null && ResearchManager.hasWholesaleBroker(player);
    }

    /** Catalog fee, adjusted for the wholesale broker research. */
    private static double fee(UUID player) {
        return ShopPricing.effectiveFee(BlockByteConfig.get().catalogFee, broker(player));
    }

    /**
     * Only non-BBy commodities in the "tech" category take the current event's tech multiplier;
     * all others get 1.0. Only quoteBuy passes this in, so sale prices ignore events.
     */
    private static double eventMultiplier(ShopCatalog.Commodity c) {
        return "tech".equals(c.category()) && !c.isBby()
                ? MarketSimulation.getCurrentEvent().techPriceMultiplier : 1.0;
    }
    // ── Quotes (API) ───────────────────────────────────────────────────────
    // Adapters over ShopPricing that bind the live fee and event policy.

    public static ShopPricing.Quote quoteBuy(ServerPlayer player, ShopCatalog.Commodity c, int qty) {
        // Fixed-price commodities skip the fee, supply and event inputs entirely and are quoted
        // from mid and quantity alone.
        if (c.fixedPrice()) return ShopPricing.quoteFixed(c.mid(), qty);
        return ShopPricing.quoteBuy(c.mid(), fee(player.getUUID()),
                MarketSimulation.getSupply(c.itemId()), qty,
                BlockByteConfig.get().supplyStepPerUnit, eventMultiplier(c));
    }

    public static ShopPricing.Quote quoteSell(ServerPlayer player, ShopCatalog.Commodity c, int qty) {
        if (c.fixedPrice()) return ShopPricing.quoteFixed(c.mid(), qty);
        // Unlike quoteBuy, no event multiplier is passed here.
        return ShopPricing.quoteSell(c.mid(), fee(player.getUUID()),
                MarketSimulation.getSupply(c.itemId()), qty,
                BlockByteConfig.get().supplyStepPerUnit);
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private static Item itemFor(ShopCatalog.Commodity c) {
        // tryParse yields null for a malformed id, and an unknown registry id also yields null;
        // checkout and sell both treat null as an invalid item.
        Identifier id = Identifier.tryParse(c.itemId());
        return id == null ? null
                : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
    }

    /** Capped trading XP equivalent from the BCE value of the trade. */
    private static long tradeXp(long cents) {
        // One XP per 1,000 cents, clamped to 1..25. For example, 4,500 cents gives 4, 500 cents
        // gives 0 and rises to 1, and 30,000 cents gives 30 and is capped at 25.
        return Math.max(1, Math.min(25, cents / 1000));
    }

    private static Component itemName(Item item) {
        // A throwaway stack is built only to get the item's display name.
        return item.getName(new ItemStack(item));
    }

    // ── Checkout (purchases) ───────────────────────────────────────────────

    /** Hard cap on quantity per line and per product in one checkout. */
    public static final int MAX_QUANTITY = 1000;

    /**
     * Execute a checkout. Each line is validated by itemId and quantity,
     * priced with the live model, and applied only if the player can pay for
     * the whole order in cash and BBy.
     */
    public static void checkout(ServerPlayer player, List<CheckoutPayload.Line> lines) {
        // Lines for the same product are merged into one quantity, in entry order.
        Map<ShopCatalog.Commodity, Integer> merged = new LinkedHashMap<>();
        // The first bad line rejects the whole order, and nothing has been changed at that point.
        for (CheckoutPayload.Line line : lines) {
            ShopCatalog.Commodity c = ShopCatalog.getById(line.itemId());
            if (c == null || itemFor(c) == null
                    || line.quantity() <= 0
                    || line.quantity() > MAX_QUANTITY) {
                player.sendOverlayMessage(Component.translatable(
                        "message.blockbyte.trade.invalid").withStyle(ChatFormatting.RED));
                return;
            }
            // Repeated lines for one product add up. Two lines of 600 become 1,200, which passes
            // the per-line check but is caught by the merged check below.
            merged.merge(c, line.quantity(), Integer::sum);
        }
        // An empty line list returns without any message.
        if (merged.isEmpty()) return;

        // Price every line before touching any balance or inventory.
        long totalCents = 0, totalMicro = 0;
        Map<ShopCatalog.Commodity, ShopPricing.Quote> quotes = new LinkedHashMap<>();
        try {
            for (Map.Entry<ShopCatalog.Commodity, Integer> e : merged.entrySet()) {
                // The cap is checked again after merging, so one product cannot pass MAX_QUANTITY
                // across several lines.
                if (e.getValue() > MAX_QUANTITY) {
                    player.sendOverlayMessage(Component.translatable(
                            "message.blockbyte.trade.invalid").withStyle(ChatFormatting.RED));
                    return;
                }
                ShopPricing.Quote q = quoteBuy(player, e.getKey(), e.getValue());
                quotes.put(e.getKey(), q);
                // BBy-priced commodities total in micro-BBy and everything else in cents, so the
                // two currencies never mix in one sum.
                if (e.getKey().isBby()) {
                    totalMicro = Math.addExact(totalMicro, q.total());
                    continue;
                }
                totalCents = Math.addExact(totalCents, q.total());
            }
        } catch (ArithmeticException ex) {
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.trade.invalid").withStyle(ChatFormatting.RED));
            return;
        }

        UUID id = player.getUUID();
        if (BlockByteBank.getCash(id) < totalCents) {
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.trade.no_cash",
                    Fmt.bce(totalCents), Fmt.bce(BlockByteBank.getCash(id)))
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Dividing a long by 10^6 at scale 6 always gives an exact result, so UNNECESSARY cannot
        // throw here. For example, 2,500,000 micro becomes 2.500000 BBy.
        BigDecimal bbyNeeded = BigDecimal.valueOf(totalMicro).divide(MICRO, 6, RoundingMode.UNNECESSARY);
        BigDecimal wallet = BlockByteBank.getBby(id);
        // Each BBy coin held counts as exactly one whole BBy toward the BBy check.
        int coins = InventoryUtil.countPristine(player, BlockByteItems.BBY_COIN);
        // The wallet and the coins together must cover the BBy cost. This check is skipped when
        // the order costs no BBy.
        if (totalMicro > 0 && wallet.add(BigDecimal.valueOf(coins)).compareTo(bbyNeeded) < 0) {
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.trade.no_bby",
                    Fmt.bbyMicro(totalMicro), wallet.add(BigDecimal.valueOf(coins)).toPlainString())
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // Cash is taken first. If the deduction reports failure, the order ends silently with
        // nothing else changed.
        if (totalCents > 0 && !BlockByteBank.deductCash(id, totalCents)) return;
        if (totalMicro > 0) {
            if (wallet.compareTo(bbyNeeded) >= 0) {
                BlockByteBank.deductBby(id, bbyNeeded);
            } else {
                // Empty the wallet, cover the rest with whole coins and return the change.
                BigDecimal fromCoins = bbyNeeded.subtract(wallet);
                // The shortfall is rounded up to whole coins. For example, if 2.5 BBy is due and
                // the wallet holds 0.3, the wallet is emptied, 2.2 remains, 3 coins are removed
                // and 0.8 is credited back as change.
                int coinsToUse = fromCoins.setScale(0, RoundingMode.CEILING).intValueExact();
                BlockByteBank.deductBby(id, wallet);
                InventoryUtil.removePristine(player, BlockByteItems.BBY_COIN, coinsToUse);
                BigDecimal change = BigDecimal.valueOf(coinsToUse).subtract(fromCoins);
                if (change.signum() > 0) BlockByteBank.addBby(id, change);
            }
            // The BBy paid is recorded once as a double, whether it came from the wallet, from
            // coins or from both.
            BlockByteBank.recordTransaction(bbyNeeded.doubleValue());
        }

        // Items are handed out only after payment. Each product's supply is set to the supplyAfter
        // from the quote made earlier, so supply is not re-priced here.
        for (Map.Entry<ShopCatalog.Commodity, ShopPricing.Quote> e : quotes.entrySet()) {
            ShopCatalog.Commodity c = e.getKey();
            // merged holds the summed quantity for each product, which is the amount granted.
            InventoryUtil.give(player, itemFor(c), merged.get(c));
            if (GOLDEN_RIG.equals(c.itemId())) {
                StatsManager.addGoldenRigs(player.getUUID(), merged.get(c));
            }
            if (!c.fixedPrice()) MarketSimulation.setSupply(c.itemId(), e.getValue().supplyAfter());
        }

        // The XP value is cash cents plus the BBy paid, converted to cents at the current price.
        // For example, 3,000 cents plus 2.5 BBy at 4.0 gives 3,000 + 1,000 = 4,000, which tradeXp
        // turns into 4.
        long xpValue = totalCents + Math.round(bbyNeeded.doubleValue() * MarketSimulation.getCurrentPrice() * 100.0);
        ResearchManager.addXp(player, tradeXp(xpValue),
                Component.translatable("message.blockbyte.xp_reason.trading"));

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8f, 1.2f);

        Component cost;
        // The message wording depends on which currencies were used. If both totals are zero, the
        // cost_bce message is used with a zero amount.
        if (totalMicro > 0 && totalCents > 0) cost = Component.translatable(
                "message.blockbyte.trade.cost_both", Fmt.bce(totalCents), Fmt.bbyMicro(totalMicro));
        else if (totalMicro > 0) cost = Component.translatable(
                "message.blockbyte.trade.cost_bby", Fmt.bbyMicro(totalMicro));
        else cost = Component.translatable(
                "message.blockbyte.trade.cost_bce", Fmt.bce(totalCents));

        // A single product is reported with its quantity and name, and larger orders with the
        // number of distinct products.
        if (quotes.size() == 1) {
            ShopCatalog.Commodity only = quotes.keySet().iterator().next();
            Item gotItem = itemFor(only);
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.trade.bought", merged.get(only), itemName(gotItem),
                    cost).withStyle(ChatFormatting.GREEN));
        } else {
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.trade.checkout", quotes.size(), cost)
                    .withStyle(ChatFormatting.GREEN));
        }

        // The client is synced last, after every balance and inventory change.
        BlockByteBank.syncPlayer(player);
    }

    // ── Sell ───────────────────────────────────────────────────────────────

    public static void sell(ServerPlayer player, String itemId, int qty) {
        ShopCatalog.Commodity c = ShopCatalog.getById(itemId);
        // An unknown catalog id and an item missing from the registry are both rejected as
        // invalid.
        Item item = c == null ? null : itemFor(c);
        if (item == null || qty <= 0 || qty > MAX_QUANTITY) {
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.trade.invalid").withStyle(ChatFormatting.RED));
            return;
        }
        // The player needs at least qty matching items as counted by countPristine, and the
        // message shows both the held count and the requested count.
        int have = InventoryUtil.countPristine(player, item);
        if (have < qty) {
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.trade.not_enough", itemName(item), have, qty)
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // Compute before mutating anything.
        ShopPricing.Quote q;
        // A pricing overflow ends the sale silently, before any items are removed.
        try { q = quoteSell(player, c, qty); } catch (ArithmeticException ex) { return; }

        // Supply, stats and payout go ahead only when removePristine reports exactly qty removed.
        if (InventoryUtil.removePristine(player, item, qty) != qty) return;
        if (!c.fixedPrice()) MarketSimulation.setSupply(c.itemId(), q.supplyAfter());
        if (GOLDEN_RIG.equals(c.itemId())) {
            StatsManager.addGoldenRigs(player.getUUID(), -qty);
        }

        Component paid;
        long xpValue;
        // BBy commodities pay into the wallet, with the micro-BBy total converted to BBy, and
        // every other commodity pays cash cents.
        if (c.isBby()) {
            BigDecimal bby = BigDecimal.valueOf(q.total()).divide(MICRO, 6, RoundingMode.UNNECESSARY);
            BlockByteBank.addBby(player.getUUID(), bby);
            BlockByteBank.recordTransaction(bby.doubleValue());
            paid = Component.translatable(
                    "message.blockbyte.trade.cost_bby", Fmt.bbyMicro(q.total()));
            // The BBy payout is valued in cents at the current price, so XP is measured the same
            // way as for cash sales.
            xpValue = Math.round(bby.doubleValue() * MarketSimulation.getCurrentPrice() * 100.0);
        } else {
            BlockByteBank.addCash(player.getUUID(), q.total());
            paid = Component.translatable(
                    "message.blockbyte.trade.cost_bce", Fmt.bce(q.total()));
            xpValue = q.total();
        }

        ResearchManager.addXp(player, tradeXp(xpValue),
                Component.translatable("message.blockbyte.xp_reason.trading"));

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.2f);
        player.sendOverlayMessage(Component.translatable(
                "message.blockbyte.trade.sold", qty, itemName(item),
                paid).withStyle(ChatFormatting.GREEN));
        // The client is synced only after the payout and supply change.
        BlockByteBank.syncPlayer(player);
    }

    // ── Sell BBy ───────────────────────────────────────────────────────────

    /**
     * Sell BBy from the wallet for Bce at the current price and the player's
     * arbitrage multiplier. The amount is truncated to six decimals and capped
     * at the wallet balance; the Bce value is floored to whole cents.
     */
    public static void sellBby(ServerPlayer player, double requested) {
        // NaN, infinities, values at or below zero and values above one billion are rejected
        // before any balance is read.
        if (!Double.isFinite(requested) || requested <= 0.0D || requested > 1.0E9D) {
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.trade.invalid").withStyle(ChatFormatting.RED));
            return;
        }
        // The amount is truncated to six decimals, so 1.2345678 becomes 1.234567. A request below
        // 0.000001 truncates to zero and gets the no-balance message below.
        BigDecimal amount = BigDecimal.valueOf(requested).setScale(6, RoundingMode.DOWN);
        BigDecimal wallet = BlockByteBank.getBby(player.getUUID());
        // A request larger than the wallet sells the whole wallet instead of failing.
        if (amount.compareTo(wallet) > 0) amount = wallet;
        // This is reached when the wallet is empty or when the request truncated to zero.
        if (amount.signum() <= 0) {
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.trade.no_bby_balance").withStyle(ChatFormatting.RED));
            return;
        }

        double price = MarketSimulation.getCurrentPrice();
        double arb = ResearchManager.getArbitrageMultiplier(player.getUUID());
        // The cents value is the price times the multiplier times 100 times the amount, rounded
        // down. For example, a price of 2.0, a multiplier of 1.5 and 2.5 BBy give 300 × 2.5 = 750
        // cents.
        long cents = BigDecimal.valueOf(price * arb * 100.0).multiply(amount)
                .setScale(0, RoundingMode.DOWN).longValueExact();

        // BBy is deducted before cash is credited. If the deduction fails, the sale ends silently
        // with no cash added.
        if (!BlockByteBank.deductBby(player.getUUID(), amount)) return;
        BlockByteBank.addCash(player.getUUID(), cents);
        BlockByteBank.recordTransaction(amount.doubleValue());
        StatsManager.markStep(player.getUUID(), OnboardingPayload.SELL_BBY);

        // Market signal
        double priceAfter = MarketSimulation.applySellPressure(amount.doubleValue());
        // Sell pressure always moves the market. A news item is posted only when the amount
        // reaches the configured bigSellBby, and it shows the price after the sale.
        if (amount.doubleValue() >= BlockByteConfig.get().bigSellBby)
            NewsFeed.bigSell(player.getGameProfile().name(),
                    amount.stripTrailingZeros().toPlainString(), Fmt.price(priceAfter));

        // XP here uses the cents actually paid, with a different reason text from item trades.
        ResearchManager.addXp(player, tradeXp(cents),
                Component.translatable("message.blockbyte.xp_reason.liquidation"));

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.4f);
        player.sendOverlayMessage(Component.translatable(
                "message.blockbyte.trade.sold_bby", amount.toPlainString(),
                Fmt.bce(cents)).withStyle(ChatFormatting.GREEN));
        BlockByteBank.syncPlayer(player);
    }

    // ── Withdraw ───────────────────────────────────────────────────────────

    /**
     * Withdraw Bce from the trader's ledger into a cash voucher.
     * Enforces min/max withdrawal constraints and ledger balance.
     */
    public static void withdraw(ServerPlayer player, long cents) {
        // Both bounds are inclusive, and the message shows the allowed range.
        if (cents < CashVoucherItem.MIN_CENTS || cents > CashVoucherItem.MAX_CENTS) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.voucher.range",
                    Fmt.bce(CashVoucherItem.MIN_CENTS), Fmt.bce(CashVoucherItem.MAX_CENTS)).withStyle(ChatFormatting.RED));
            return;
        }

        // Cash is taken before the voucher is created, so a failed deduction creates no voucher.
        if (!BlockByteBank.deductCash(player.getUUID(), cents)) {
            player.sendOverlayMessage(Component.translatable(
                    "message.blockbyte.voucher.no_cash")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        ItemStack voucher = CashVoucherItem.createWithAmount(cents);
        // If the inventory cannot take the voucher, it is dropped at the player instead of being
        // lost.
        if (!player.getInventory().add(voucher)) player.drop(voucher, false, Prediction.SERVER_ONLY);
        player.sendOverlayMessage(Component.translatable(
                "message.blockbyte.voucher.withdrawn", Fmt.bce(cents))
                .withStyle(ChatFormatting.GREEN));
        BlockByteBank.syncPlayer(player);
    }

}
