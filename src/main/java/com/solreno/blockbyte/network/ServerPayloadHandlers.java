/*
 * Receives every client-to-server request together with the player who sent it, and decides
 * whether to act on it. Each request passes one or more gates before it reaches a service: near
 * for the block's position, tradeAllowed or the separate checks in TerminalSessions, and
 * AccessControl for the block's owner. Block actions finish by calling a send*Screen method, which
 * builds a fresh payload from the block entity and sends it back to that player. Sessions, open
 * cooldowns and trade cooldowns live in TerminalSessions and are shared by all of these handlers.
 */
package com.solreno.blockbyte.network;

import com.solreno.blockbyte.blocks.ChipPressBlock;
import com.solreno.blockbyte.blocks.CryptoMinerBlock;
import com.solreno.blockbyte.blocks.entity.ChipPressBlockEntity;
import com.solreno.blockbyte.blocks.entity.CryptoMinerBlockEntity;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.ContractManager;
import com.solreno.blockbyte.economy.PayService;
import com.solreno.blockbyte.economy.SellOrders;
import com.solreno.blockbyte.economy.TradeService;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.network.payloads.CheckoutPayload;
import com.solreno.blockbyte.network.payloads.ChipPressActionPayload;
import com.solreno.blockbyte.network.payloads.CloseScreenPayload;
import com.solreno.blockbyte.network.payloads.ContractActionPayload;
import com.solreno.blockbyte.network.payloads.ControllerScreenPayload;
import com.solreno.blockbyte.network.payloads.CoopActionPayload;
import com.solreno.blockbyte.network.payloads.OpenChipPressPayload;
import com.solreno.blockbyte.network.payloads.OpenMinerScreenPayload;
import com.solreno.blockbyte.network.payloads.OpenPortfolioPayload;
import com.solreno.blockbyte.network.payloads.OpenScreenPayload;
import com.solreno.blockbyte.network.payloads.OpenTerminalFromControllerPayload;
import com.solreno.blockbyte.network.payloads.PayPayload;
import com.solreno.blockbyte.network.payloads.PingNetworkPayload;
import com.solreno.blockbyte.network.payloads.RequestLeaderboardPayload;
import com.solreno.blockbyte.network.payloads.ResearchActionPayload;
import com.solreno.blockbyte.network.payloads.SellBbyPayload;
import com.solreno.blockbyte.network.payloads.SellShopItemPayload;
import com.solreno.blockbyte.network.payloads.SetSellOrderPayload;
import com.solreno.blockbyte.network.payloads.ToggleControllerPayload;
import com.solreno.blockbyte.network.payloads.ToggleMinerPayload;
import com.solreno.blockbyte.network.payloads.TrackerTogglePayload;
import com.solreno.blockbyte.network.payloads.WithdrawCashPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.Leaderboard;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.StatsManager;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Every C2S handler. Each one gates the request and routes into
 * TradeService/StatsManager and the other server-side services.
 */
public final class ServerPayloadHandlers {

    private ServerPayloadHandlers() {}

    /** Max distance from a machine BlockEntity to open/operate its panel. */
    private static final double MACHINE_RANGE_SQ = 8.0 * 8.0;

    /** The position is loaded and within machine range of the player. */
    private static boolean near(ServerPlayer player, BlockPos pos) {
        // isLoaded is checked before the distance test. The distance is measured to the block's
        // center, so a player standing exactly 8 blocks from that center still passes, since the
        // test is <=.
        return player.level().isLoaded(pos)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= MACHINE_RANGE_SQ;
    }

    /** Trade actions need a live terminal session AND the rate limit. */
    private static boolean tradeAllowed(ServerPlayer player) {
        // Because && short-circuits, a request with no valid session never reaches rateLimit. It
        // therefore does not record a trade timestamp or start a cooldown.
        return TerminalSessions.validate(player) && TerminalSessions.rateLimit(player);
    }

    /* ---- exchange ---- */

    public static void handleSellBby(SellBbyPayload payload, ServerPlayer player) {
        // A request that fails the gate is dropped without a reply here. Any overlay message the
        // player sees comes from TerminalSessions.
        if (tradeAllowed(player)) TradeService.sellBby(player, payload.amount());
    }

    public static void handleSellShopItem(SellShopItemPayload payload, ServerPlayer player) {
        if (tradeAllowed(player)) TradeService.sell(player, payload.itemId(), payload.quantity());
    }

    public static void handleCheckout(CheckoutPayload payload, ServerPlayer player) {
        if (tradeAllowed(player)) TradeService.checkout(player, payload.lines());
    }

    public static void handleWithdrawCash(WithdrawCashPayload payload, ServerPlayer player) {
        if (tradeAllowed(player)) TradeService.withdraw(player, payload.cents());
    }

    public static void handleResearchAction(ResearchActionPayload payload, ServerPlayer player) {
        if (tradeAllowed(player)) ResearchManager.unlockNode(player, payload.nodeId());
    }

    public static void handleContractAction(ContractActionPayload payload, ServerPlayer player) {
        if (tradeAllowed(player)) ContractManager.fulfillContract(player, payload.contractId());
    }

    public static void handlePay(PayPayload payload, ServerPlayer player) {
        if (tradeAllowed(player)) PayService.payNow(player, payload.recipient(), payload.cents());
    }

    public static void handleRequestLeaderboard(RequestLeaderboardPayload payload, ServerPlayer player) {
        // The config check comes before the session check, so a disabled leaderboard returns the
        // red notice even to players without a session.
        if (!BlockByteConfig.get().leaderboardEnabled) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.leaderboard.disabled")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Session-gated and rate-limited (no session → no data returned).
        if (!TerminalSessions.validate(player) || !TerminalSessions.rateLimit(player)) return;
        // The leaderboard is built for the requesting player and sent only to them.
        Services.platform().sendToPlayer(player, Leaderboard.build(player));
    }

    public static void handleCoopAction(CoopActionPayload payload, ServerPlayer player) {
        // Action 0 is exempt from the rate limit; all others are rate-limited.
        if (payload.action() != CoopActionPayload.REFRESH && !TerminalSessions.rateLimit(player)) return;
        // Action 7 additionally requires a live terminal session.
        if (payload.action() == CoopActionPayload.DEPOSIT && !TerminalSessions.validate(player)) return;
        CoopService.handle(payload, player);
    }

    public static void handleTrackerToggle(TrackerTogglePayload payload, ServerPlayer player) {
        // The tracker toggle needs no session, only the shared trade cooldown.
        if (!TerminalSessions.rateLimit(player)) return;
        StatsManager.setTrackerOff(player.getUUID(), payload.off());
    }

    public static void handleCloseScreen(CloseScreenPayload payload, ServerPlayer player) {
        // Closing removes only the session. The open and trade cooldown timestamps stay in place,
        // so reopening right away can still be refused.
        TerminalSessions.close(player);
    }

    /* ---- screen-open signals ---- */

    public static void handleOpenPortfolio(OpenPortfolioPayload payload, ServerPlayer player) {
        // openAllowed records the time of this open, so two opens within OPEN_COOLDOWN_TICKS of
        // each other let only the first through.
        if (!TerminalSessions.openAllowed(player)) return; // anti-spam
        // A wallet anywhere in the inventory is enough, and the WALLET session has no position.
        // Later trade checks only ask whether the wallet is still carried.
        if (player.getInventory().contains(s -> s.is(BlockByteItems.HARDWARE_WALLET))) {
            // A wallet grants a virtual terminal.
            TerminalSessions.openTerminal(player, TerminalSessions.Kind.WALLET, null);
        } else {
            // No wallet: open the handbook.
            Services.platform().sendToPlayer(player, OpenScreenPayload.simple(OpenScreenPayload.GUIDE));
            StatsManager.onHandbookOpened(player);
        }
    }

    public static void handleOpenTerminalFromController(OpenTerminalFromControllerPayload payload,
                                                        ServerPlayer player) {
        // The range check runs first, so requests for blocks out of range do not use up the
        // player's open cooldown.
        if (!near(player, payload.pos()) || !TerminalSessions.openAllowed(player)) return;
        if (player.level().getBlockEntity(payload.pos()) instanceof MiningControllerBlockEntity c) {
            if (!AccessControl.check(player, c.getOwner(), AccessControl.Action.VIEW)) return;
            // No terminal attached dead-ends here with a message.
            if (c.getTerminalsCount() <= 0) {
                player.sendOverlayMessage(Component.translatable("message.blockbyte.controller.no_terminal")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            // The session is anchored at the controller's position. Each later trade re-checks
            // that the controller still has a terminal attached and that the player can still VIEW
            // it.
            TerminalSessions.openTerminal(player, TerminalSessions.Kind.CONTROLLER, payload.pos());
        }
    }

    /* ---- miners ---- */

    /** Toggle a miner's power and refresh its rig panel. */
    public static void handleToggleMiner(ToggleMinerPayload payload, ServerPlayer player) {
        if (!near(player, payload.pos())) return;
        if (player.level().getBlockEntity(payload.pos()) instanceof CryptoMinerBlockEntity miner) {
            if (!AccessControl.check(player, miner.getOwnerUuid(), AccessControl.Action.OPERATE)) return;
            // Claim unowned rigs on first interaction.
            if (miner.getOwnerUuid() == null) miner.setOwnerUuid(player.getUUID());
            miner.togglePower();
            sendMinerScreen(player, payload.pos(), miner);
        }
    }

    /* ---- network pings (visual-only, ephemeral) ---- */

    public static void handlePingNetwork(PingNetworkPayload payload, ServerPlayer player) {
        if (!near(player, payload.pos())) return;
        if (player.level().getBlockEntity(payload.pos()) instanceof MiningControllerBlockEntity c) {
            if (!AccessControl.check(player, c.getOwner(), AccessControl.Action.VIEW)) return;
            // start returns -1 while on cooldown. That case matches neither branch below, so no
            // message is shown.
            int n = NetworkPing.start(player, c);
            if (n == 0) {
                player.sendOverlayMessage(Component.translatable("message.blockbyte.ping.none")
                        .withStyle(ChatFormatting.YELLOW));
            } else if (n > 0) {
                player.sendOverlayMessage(Component.translatable("message.blockbyte.ping.shown", n)
                        .withStyle(ChatFormatting.AQUA));
            }
        }
    }

    /* ---- player sell orders ---- */

    public static void handleSetSellOrder(SetSellOrderPayload payload, ServerPlayer player) {
        // Like the other trade entry points, requires a live terminal
        // session + the rate limit.
        if (tradeAllowed(player)) SellOrders.set(player, payload.price());
    }

    /* ---- controller ---- */

    public static void handleToggleController(ToggleControllerPayload payload, ServerPlayer player) {
        if (!near(player, payload.pos())) return;
        if (player.level().getBlockEntity(payload.pos()) instanceof MiningControllerBlockEntity c) {
            if (!AccessControl.check(player, c.getOwner(), AccessControl.Action.OPERATE)) return;
            // The controller screen is resent after the toggle, so the panel shows the new power
            // state.
            c.toggleManualPower();
            sendControllerScreen(player, payload.pos(), c);
        }
    }

    /* ---- chip press ---- */

    public static void handleChipPressAction(ChipPressActionPayload payload, ServerPlayer player) {
        if (!near(player, payload.pos())) return;
        if (player.level().getBlockEntity(payload.pos()) instanceof ChipPressBlockEntity press) {
            // Action 3 is gated with AccessControl.can; all others with AccessControl.check.
            if (payload.action() != ChipPressActionPayload.REFRESH
                    && !AccessControl.check(player, press.getOwnerUuid(), AccessControl.Action.OPERATE)) return;
            if (payload.action() == ChipPressActionPayload.REFRESH
                    && !AccessControl.can(player, press.getOwnerUuid(), AccessControl.Action.OPERATE)) return;
            // Any other action value, including REFRESH, changes nothing and only resends the
            // panel below.
            switch (payload.action()) {
                case ChipPressActionPayload.LOAD_FUEL -> press.loadFuelFromPlayer(player);
                case ChipPressActionPayload.INSERT_ITEM -> press.insertItemFromPlayer(player);
                case ChipPressActionPayload.COLLECT -> press.collectOutputToPlayer(player);
                default -> { }
            }
            sendChipPressScreen(player, payload.pos(), press);
        }
    }

    /* ---- screen data senders ---- */

    public static void sendMinerScreen(ServerPlayer player, BlockPos pos, CryptoMinerBlockEntity miner) {
        // ACTIVE is read only when the block is a CryptoMinerBlock; for any other block, connected
        // is false.
        boolean connected = miner.getBlockState().getBlock() instanceof CryptoMinerBlock
                && miner.getBlockState().getValue(CryptoMinerBlock.ACTIVE);
        Services.platform().sendToPlayer(player, new OpenMinerScreenPayload(
                pos, miner.getTier(), miner.isEnabled(), miner.getHashrate(), miner.getPowerWatts(),
                miner.getTempCelsius(), connected, miner.getCondition(), miner.getThermalPasteTicks(),
                miner.getMaxSlots(),
                miner.getInstalledModules().stream().map(Enum::name).toList(),
                miner.getThermalMultiplier(), miner.getThrottleCeiling(), miner.getPayoutMultiplier(),
                miner.getOwnerUuid() == null ? "" : MiningPools.ownerLabel(miner.getOwnerUuid()),
                MiningPools.isPooled(miner.getOwnerUuid())));
    }

    public static void sendChipPressScreen(ServerPlayer player, BlockPos pos, ChipPressBlockEntity press) {
        Services.platform().sendToPlayer(player, new OpenChipPressPayload(
                pos, press.getBlockState().getValue(ChipPressBlock.ACTIVE),
                press.getProgress(), press.getHydraulicStrokes(),
                id(press.getFuel()), press.getFuel().getCount(),
                id(press.getInputItem()), press.getInputItem().getCount(),
                id(press.getOutput()), press.getOutput().getCount()));
    }

    private static String id(ItemStack stack) {
        // Empty stacks send "" rather than an id; a stack of iron ingots sends
        // minecraft:iron_ingot.
        return stack.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    public static void sendControllerScreen(ServerPlayer player, BlockPos pos, MiningControllerBlockEntity c) {
        MiningPools.PoolInfo pool = MiningPools.infoFor(c.getOwner());
        // Controller state and access level are sent as ordinals, so the receiving side must use
        // the same enum order. When the owner has no pool, the pool fields go out as false, "", 0
        // and 0.0.
        Services.platform().sendToPlayer(player, new ControllerScreenPayload(
                pos, c.getState().ordinal(), c.isOnline(),
                c.getCablesCount(), c.getTerminalsCount(),
                c.getMinersT1(), c.getMinersT2(), c.getMinersT3(), c.getMinersT4(),
                c.getCurrentHashrate(), c.getCurrentPowerWatts(), c.getDifficulty(), c.getConnectedGeneratorWatts(),
                c.getConnectedBatteryJoules(), c.getConnectedBatteryCapacity(), c.getEstimatedBbyPerHour(),
                c.getEstimatedPowerCostPerHourCents(), c.getPowerDebtCents(),
                c.getUptimeSeconds(), c.getLifetimeBbyMined(),
                pool != null, pool != null ? pool.name() : "",
                pool != null ? pool.members() : 0, pool != null ? pool.hashrate() : 0.0,
                MiningPools.ownerLabel(c.getOwner()), c.getForeignMachines(),
                StatsManager.accessOf(c.getOwner()).ordinal(),
                // An ownerless controller counts as the viewer's own.
                c.getOwner() == null || c.getOwner().equals(player.getUUID()),
                c.getTierHash(), c.getTierWatts(),
                c.getConnectedSolarWatts(), c.getSolarPanels(),
                c.getGeneratorCount(), c.getBatteryCount(), c.getPowerSplit()));
    }
}
