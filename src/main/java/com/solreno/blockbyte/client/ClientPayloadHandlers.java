/*
 * Pairs each server-to-client payload type with a handler that copies the payload's values into
 * BlockByteClientState, shows a toast, or opens or refreshes a screen. HANDLERS is the one table
 * of these pairings. Each entry is a typed record, so a consumer can only be attached to its own
 * payload class. The screen handlers reuse an open screen of the matching kind and pass it the new
 * data instead of building a new one, so repeated payloads update the view in place.
 */
package com.solreno.blockbyte.client;

import com.solreno.blockbyte.client.screen.ByteMinerScreen;
import com.solreno.blockbyte.client.screen.ChipPressScreen;
import com.solreno.blockbyte.client.screen.ExchangeTerminalScreen;
import com.solreno.blockbyte.client.screen.GuideBookScreen;
import com.solreno.blockbyte.client.screen.MiningControllerScreen;
import com.solreno.blockbyte.network.payloads.AlertToastPayload;
import com.solreno.blockbyte.network.payloads.BlockFindPayload;
import com.solreno.blockbyte.network.payloads.ControllerScreenPayload;
import com.solreno.blockbyte.network.payloads.CoopInfoPayload;
import com.solreno.blockbyte.network.payloads.HeistProgressPayload;
import com.solreno.blockbyte.network.payloads.LeaderboardPayload;
import com.solreno.blockbyte.network.payloads.OnboardingPayload;
import com.solreno.blockbyte.network.payloads.OpenChipPressPayload;
import com.solreno.blockbyte.network.payloads.OpenMinerScreenPayload;
import com.solreno.blockbyte.network.payloads.OpenScreenPayload;
import com.solreno.blockbyte.network.payloads.SellOrderPayload;
import com.solreno.blockbyte.network.payloads.SyncBlockBytePayload;
import com.solreno.blockbyte.network.payloads.SyncContractsPayload;
import com.solreno.blockbyte.network.payloads.SyncMarketPayload;
import com.solreno.blockbyte.network.payloads.SyncPricesPayload;
import com.solreno.blockbyte.network.payloads.SyncResearchPayload;
import com.solreno.blockbyte.util.Fmt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPayloadHandlers {

    private ClientPayloadHandlers() {}

    /**
     * Binding T in both components means a Consumer for one payload class cannot be paired with
     * another payload's Type at compile time.
     */
    public record Handler<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type, Consumer<T> handler) {}

    /**
     * List.of makes the table immutable. A new payload needs its own entry here to be handled.
     */
    public static final List<Handler<?>> HANDLERS = List.of(
            new Handler<>(SyncBlockBytePayload.TYPE, ClientPayloadHandlers::onSync),
            new Handler<>(SyncMarketPayload.TYPE, ClientPayloadHandlers::onMarket),
            new Handler<>(SyncPricesPayload.TYPE, ClientPayloadHandlers::onPrices),
            new Handler<>(SyncResearchPayload.TYPE, ClientPayloadHandlers::onResearch),
            new Handler<>(SyncContractsPayload.TYPE, p -> BlockByteClientState.corporateContracts = new ArrayList<>(p.contracts())),
            new Handler<>(OpenScreenPayload.TYPE, ClientPayloadHandlers::onOpenScreen),
            new Handler<>(ControllerScreenPayload.TYPE, ClientPayloadHandlers::onController),
            new Handler<>(OpenChipPressPayload.TYPE, ClientPayloadHandlers::onOpenChipPress),
            new Handler<>(OpenMinerScreenPayload.TYPE, ClientPayloadHandlers::onOpenMiner),
            new Handler<>(BlockFindPayload.TYPE, ClientPayloadHandlers::onBlockFind),
            new Handler<>(LeaderboardPayload.TYPE,
                    p -> BlockByteClientState.leaderboard = p),
            new Handler<>(CoopInfoPayload.TYPE,
                    p -> BlockByteClientState.coop = p),
            new Handler<>(OnboardingPayload.TYPE,
                    ClientPayloadHandlers::onOnboarding),
            new Handler<>(SellOrderPayload.TYPE,
                    ClientPayloadHandlers::onSellOrder),
            new Handler<>(HeistProgressPayload.TYPE,
                    p -> {
                        // Progress and arrival time are stored together, so the pair always refers
                        // to the same update.
                        BlockByteClientState.heistProgress = p.progress();
                        BlockByteClientState.heistProgressAt =
                                System.currentTimeMillis();
                    }),
            new Handler<>(AlertToastPayload.TYPE,
                    ClientPayloadHandlers::onAlert));

    /**
     * Maps the alert kind to an icon item and a translation key. An unknown kind returns before
     * anything is counted or shown.
     */
    private static void onAlert(AlertToastPayload p) {
        String icon;
        String key;
        switch (p.kind()) {
            case AlertToastPayload.ALARM -> {
                icon = "rig_alarm";
                key = "alarm";
            }
            case AlertToastPayload.ROBBED -> {
                icon = "hacking_device";
                key = "robbed";
            }
            case AlertToastPayload.HACKED -> {
                icon = "bby_coin";
                key = "hacked";
            }
            default -> {
                return;
            }
        }
        // Only the three known kinds reach this point. The bounds check keeps the counter update
        // inside the 8-slot array whatever values those constants have.
        if (p.kind() >= 0 && p.kind() < BlockByteClientState.alertsSeen.length) {
            BlockByteClientState.alertsSeen[p.kind()]++;
        }
        // For ALARM the keys become "toast.blockbyte.heist.alarm.title" and
        // "toast.blockbyte.heist.alarm.body", with the amount passed as the body's argument.
        Minecraft.getInstance().gui.toastManager().addToast(
                new BlockFindToast(
                        Component.translatable(
                                "toast.blockbyte.heist." + key + ".title"),
                        Component.translatable(
                                "toast.blockbyte.heist." + key + ".body", p.amount()),
                        icon));
    }

    private static void onSellOrder(SellOrderPayload p) {
        // The price is stored on every order payload, but a toast appears only when the order was
        // filled.
        BlockByteClientState.sellOrderPrice = p.price();
        if (p.filled()) {
            Minecraft.getInstance().gui.toastManager().addToast(
                    new BlockFindToast(
                            Component.translatable(
                                    "toast.blockbyte.order.title", p.soldBby()),
                            Component.translatable(
                                    "toast.blockbyte.order.body",
                                    Fmt.bce(p.cents()))));
        }
    }

    private static void onOnboarding(OnboardingPayload p) {
        BlockByteClientState.onboardingDone = p.done();
        BlockByteClientState.trackerVisible = p.tracker();
        BlockByteClientState.trackerOff = p.trackerOff();
    }

    /**
     * Copies every field of the sync payload. powerSplit keeps a reference to the payload's array
     * rather than a copy.
     */
    private static void onSync(SyncBlockBytePayload p) {
        BlockByteClientState.bby = p.bby();
        BlockByteClientState.cashCents = p.cashCents();
        BlockByteClientState.bbyPrice = p.bbyPrice();
        BlockByteClientState.hashrate = p.hashrate();
        BlockByteClientState.watts = p.watts();
        BlockByteClientState.minersCount = p.minersCount();
        BlockByteClientState.blocksUntilHalving = p.blocksUntilHalving();
        BlockByteClientState.halvingCount = p.halvingCount();
        BlockByteClientState.generatorWatts = p.generatorWatts();
        BlockByteClientState.batteryPercent = p.batteryPercent();
        BlockByteClientState.bbyPerHour = p.bbyPerHour();
        BlockByteClientState.powerCostPerHourCents = p.powerCostPerHourCents();
        BlockByteClientState.debtCents = p.debtCents();
        BlockByteClientState.controllerStatus = p.status();
        BlockByteClientState.solarWatts = p.solarWatts();
        BlockByteClientState.powerSplit = p.powerSplit();
    }

    private static void onMarket(SyncMarketPayload p) {
        // Market payloads also set bbyPrice, so whichever of the sync or market payloads arrived
        // last decides the shown price.
        BlockByteClientState.bbyPrice = p.price();
        BlockByteClientState.marketEvent = p.event();
        BlockByteClientState.marketEventTicks = p.eventTicks();
        BlockByteClientState.candlesHour = p.hour();
        BlockByteClientState.candlesDay = p.day();
        BlockByteClientState.candlesWeek = p.week();
        BlockByteClientState.news = new ArrayList<>(p.news());
    }

    private static void onBlockFind(BlockFindPayload p) {
        BlockByteClientState.blockFindsSeen++;
        // Keeps the amount as the payload's string, alongside a running count of finds seen.
        BlockByteClientState.lastBlockFind = p.bbyAmount();
        Minecraft mc = Minecraft.getInstance();
        Component title = Component.translatable("toast.blockbyte.block_find.title");
        // An empty pool name selects the solo body key and any other name selects the pool key.
        // Either way, only the amount is passed as the argument.
        Component body = p.poolName().isEmpty()
                ? Component.translatable("toast.blockbyte.block_find.body", p.bbyAmount())
                : Component.translatable("toast.blockbyte.block_find.pool", p.bbyAmount());
        mc.gui.toastManager().addToast(new BlockFindToast(title, body));
    }

    private static void onPrices(SyncPricesPayload p) {
        BlockByteClientState.buyPrices = p.buy();
        BlockByteClientState.sellPrices = p.sell();
    }

    private static void onResearch(SyncResearchPayload p) {
        BlockByteClientState.engineeringXp = p.xp();
        BlockByteClientState.lifetimeXp = p.lifetimeXp();
        BlockByteClientState.engineeringLevel = p.level();
        BlockByteClientState.unlockedResearchNodes = new ArrayList<>(p.unlockedNodes());
    }

    private static void onOpenScreen(OpenScreenPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // An exchange screen already open is flagged with markReplaced before setScreen swaps it
        // out.
        if (mc.gui.screen() instanceof ExchangeTerminalScreen old) {
            old.markReplaced();
        }
        // WALLET opens the exchange screen with true, GUIDE opens the guide book, and any other
        // value opens the exchange screen with false.
        switch (p.screen()) {
            case OpenScreenPayload.WALLET -> mc.gui.setScreen(new ExchangeTerminalScreen(true));
            case OpenScreenPayload.GUIDE -> mc.gui.setScreen(new GuideBookScreen());
            default -> mc.gui.setScreen(new ExchangeTerminalScreen(false));
        }
    }

    private static void onController(ControllerScreenPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // An open controller screen is reused only when it shows the same block position, so data
        // for another controller opens a fresh screen instead of overwriting it.
        if (mc.gui.screen() instanceof MiningControllerScreen screen && screen.getPos().equals(p.pos())) {
            screen.updateData(p);
        } else {
            mc.gui.setScreen(new MiningControllerScreen(p));
        }
    }

    private static void onOpenChipPress(OpenChipPressPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // Any open chip press screen is reused, with no position check, and fed the new data.
        if (mc.gui.screen() instanceof ChipPressScreen screen) {
            screen.updateData(p);
        } else {
            mc.gui.setScreen(new ChipPressScreen(p));
        }
    }

    private static void onOpenMiner(OpenMinerScreenPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // Like the chip press, any open miner screen takes the update, whichever miner sent it.
        if (mc.gui.screen() instanceof ByteMinerScreen screen) {
            screen.updateData(p);
        } else {
            mc.gui.setScreen(new ByteMinerScreen(p));
        }
    }
}
