package com.solreno.blockbyte.network;

import com.solreno.blockbyte.blocks.ExchangeTerminalBlock;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.ContractManager;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.network.payloads.OpenScreenPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.StatsManager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Server-side authority for "which screen is this player validly viewing".
 *
 * Opening a terminal records a session here; every trade action
 * re-validates that the session still exists and its source is still
 * reachable.
 */
public final class TerminalSessions {

    private TerminalSessions() {}

    public enum Kind { TERMINAL, WALLET, CONTROLLER }

    public record Session(Kind kind, ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * One session per player. Opening another screen replaces the previous session.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_ACTION = new ConcurrentHashMap<>();
    // Per-player last screen-OPEN tick, rate-limiting the open-signal packets.
    private static final Map<UUID, Long> LAST_OPEN = new ConcurrentHashMap<>();
    /**
     * 5 ticks is a quarter second between accepted open signals.
     */
    private static final long OPEN_COOLDOWN_TICKS = 5; // ~4 screen-opens / second

    public static void reset() { SESSIONS.clear(); LAST_ACTION.clear(); LAST_OPEN.clear(); }

    /** Drop a player's transient state. */
    public static void remove(UUID player) {
        // Clears all three maps. close() clears only the session.
        SESSIONS.remove(player);
        LAST_ACTION.remove(player);
        LAST_OPEN.remove(player);
    }

    /** Players with an open terminal/wallet session. */
    public static Set<UUID> openSessions() { return SESSIONS.keySet(); }

    /** True if the player has a live session. */
    public static boolean hasSession(UUID player) { return SESSIONS.containsKey(player); }

    /** Record the session and open the screen. */
    public static void openTerminal(ServerPlayer player, Kind kind, BlockPos pos) {
        // pos is stored immutable so a mutable BlockPos passed in cannot move the anchor later.
        // WALLET passes null.
        SESSIONS.put(player.getUUID(), new Session(kind, player.level().dimension(),
                pos == null ? null : pos.immutable()));
        // Sync this player's own balance, research and contracts the moment
        // the screen opens.
        BlockByteBank.syncPlayer(player);
        ResearchManager.syncPlayer(player);
        ContractManager.syncPlayer(player);
        // Send the live market and prices.
        MarketSync.sendMarket(player);
        MarketSync.sendPrices(player);
        // WALLET opens screen 1; TERMINAL and CONTROLLER both open screen 0.
        Services.platform().sendToPlayer(player, OpenScreenPayload.simple(
                kind == Kind.WALLET ? OpenScreenPayload.WALLET : OpenScreenPayload.TERMINAL));
        // Co-op team status.
        CoopService.sendInfo(player);
        StatsManager.onTerminalOpened(player);
    }

    public static void close(ServerPlayer player) {
        SESSIONS.remove(player.getUUID());
    }

    /**
     * Authoritative check for trade actions: the player must hold a live
     * session whose source is still reachable and unchanged.
     */
    public static boolean validate(ServerPlayer player) {
        Session s = SESSIONS.get(player.getUUID());
        if (s != null && isStillValid(player, s)) return true;
        // Dead/absent session: drop it so the next action re-validates too.
        SESSIONS.remove(player.getUUID());
        player.sendOverlayMessage(Component.translatable("message.blockbyte.session.invalid")
                .withStyle(ChatFormatting.RED));
        return false;
    }

    private static boolean isStillValid(ServerPlayer player, Session s) {
        // A wallet session ignores dimension and distance.
        if (s.kind() == Kind.WALLET) {
            // Wallet is a virtual terminal — valid only while it sits in the inventory.
            return player.getInventory().contains(stack -> stack.is(BlockByteItems.HARDWARE_WALLET));
        }
        // A non-wallet session with no anchor, or in another dimension, is always invalid.
        if (s.pos() == null || !player.level().dimension().equals(s.dimension())) return false;
        // Must stay within the configured terminal range.
        double range = BlockByteConfig.get().terminalRange;
        // terminalRange is in blocks and compared squared, so a range of 8 allows 64 to the block
        // centre.
        if (player.distanceToSqr(s.pos().getX() + 0.5, s.pos().getY() + 0.5,
                s.pos().getZ() + 0.5) > range * range) return false;
        Level level = player.level();
        // Checked before reading the block, so an unloaded anchor fails without a chunk read.
        if (!level.isLoaded(s.pos())) return false;
        if (s.kind() == Kind.TERMINAL) {
            // The block at the anchored position must still be an exchange terminal.
            return level.getBlockState(s.pos()).getBlock() instanceof ExchangeTerminalBlock;
        }
        // CONTROLLER: controller still present with a terminal attached, and
        // the player still has VIEW access to it.
        return level.getBlockEntity(s.pos()) instanceof MiningControllerBlockEntity c
                && c.getTerminalsCount() > 0
                && AccessControl.can(player, c.getOwner(), AccessControl.Action.VIEW);
    }

    /**
     * Screen-open rate limit: re-opens within OPEN_COOLDOWN_TICKS drop
     * silently. Only open signals are gated — actions/closes stay untouched.
     */
    public static boolean openAllowed(ServerPlayer player) {
        long now = player.level().getGameTime();
        Long last = LAST_OPEN.get(player.getUUID());
        // A clock reading earlier than the stored stamp never blocks; the stamp is then
        // overwritten.
        if (last != null && now - last < OPEN_COOLDOWN_TICKS
                && now >= last) return false;
        LAST_OPEN.put(player.getUUID(), now);
        return true;
    }

    /**
     * The per-player trade cooldown, applied by the payload handlers to
     * every trade action entry point.
     */
    public static boolean rateLimit(ServerPlayer player) {
        int cooldown = BlockByteConfig.get().tradeCooldownTicks;
        // A cooldown of zero or less turns the limit off and stamps nothing.
        if (cooldown <= 0) return true;
        long now = player.level().getGameTime();
        Long last = LAST_ACTION.get(player.getUUID());
        // A clock reading earlier than the stored stamp passes, like openAllowed.
        if (last != null && now - last < cooldown && now >= last) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.slow_down")
                    .withStyle(ChatFormatting.YELLOW));
            return false;
        }
        // Only accepted actions stamp. With a 10-tick cooldown: accepted at 100, refused at 105,
        // accepted at 110.
        LAST_ACTION.put(player.getUUID(), now);
        return true;
    }
}
