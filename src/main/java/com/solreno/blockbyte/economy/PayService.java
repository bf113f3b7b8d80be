package com.solreno.blockbyte.economy;

import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.Fmt;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Player-to-player BCE transfer: a two-step confirm window so a mistyped
 *  /pay does not instantly send coins, a hard balance check, and a
 *  per-sender cooldown. Targets may be offline, since the bank is keyed by
 *  UUID, but a name with no stored stats must have been online at least
 *  once first. */
public final class PayService {

    /**
     * Amounts are integer cents, so 1_000_000_000 cents is the $10M cap; precheck rejects anything
     * above it.
     */
    public static final long MAX_CENTS = 1_000_000_000L; // $10M

    /**
     * A confirm arriving more than 30 s after its request finds the entry expired and sends
     * nothing.
     */
    private static final long CONFIRM_WINDOW_MS = 30_000;

    private record Pending(UUID target, String targetName, long cents, long expiresMs) {}

    /**
     * Keyed by sender, so each sender holds at most one armed payment; a new request silently
     * replaces the previous one.
     */
    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    /**
     * Holds the time of the sender's last successful transfer only; rejected or failed attempts
     * never start the cooldown.
     */
    private static final Map<UUID, Long> LAST_PAY = new ConcurrentHashMap<>();

    private PayService() {}

    /**
     * Drops every armed confirmation and every cooldown together.
     */
    public static void reset() {
        PENDING.clear();
        LAST_PAY.clear();
    }

    /** Resolve a name at request time: online players win, otherwise the
     *  stats cache. Resolution happens ONCE — confirm reuses the UUID, so a
     *  name being claimed mid-window changes nothing. */
    public static UUID resolve(ServerPlayer from, String name) {
        ServerPlayer online = from.level().getServer().getPlayerList().getPlayerByName(name);
        if (online != null) return online.getUUID();
        // Offline players: look the name up in the stats cache.
        return StatsManager.byName(name);
    }

    /**
     * Returns false after telling the sender why. The balance test is only a snapshot; transfer
     * still depends on deductCash's result.
     */
    private static boolean precheck(ServerPlayer from, UUID target, long cents) {
        BlockByteConfig cfg = BlockByteConfig.get();
        if (!cfg.payEnabled) {
            from.sendSystemMessage(Component.translatable("message.blockbyte.pay.disabled")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        if (target == null) {
            from.sendSystemMessage(Component.translatable("message.blockbyte.pay.unknown")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        if (target.equals(from.getUUID())) {
            from.sendSystemMessage(Component.translatable("message.blockbyte.pay.self")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        if (cents <= 0 || cents > MAX_CENTS) {
            from.sendSystemMessage(Component.translatable("message.blockbyte.pay.range",
                            Fmt.bce(MAX_CENTS)).withStyle(ChatFormatting.RED));
            return false;
        }
        if (BlockByteBank.getCash(from.getUUID()) < cents) {
            from.sendSystemMessage(Component.translatable("message.blockbyte.pay.no_cash")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        return true;
    }

    /** Step 1: validate and arm a confirmation window. */
    public static void request(ServerPlayer from, String name, long cents) {
        UUID target = resolve(from, name);
        if (!precheck(from, target, cents)) return;
        // The display name is fixed here and stored in Pending, so the confirm message shows the
        // same name as the request.
        String shownName = nameFor(from, target, name);
        PENDING.put(from.getUUID(),
                new Pending(target, shownName, cents, System.currentTimeMillis() + CONFIRM_WINDOW_MS));
        Component confirm = Component.translatable("message.blockbyte.pay.confirm_button")
                .withStyle(s -> s.withColor(ChatFormatting.GREEN).withUnderlined(true)
                        .withClickEvent(new ClickEvent.RunCommand("/blockbyte pay confirm")));
        from.sendSystemMessage(Component.translatable("message.blockbyte.pay.confirm",
                        Fmt.bce(cents), shownName, confirm).withStyle(ChatFormatting.YELLOW));
    }

    /** Step 2: execute the armed transfer. */
    public static void confirm(ServerPlayer from) {
        // Removing before the expiry test consumes the entry even when it has expired, so a
        // double-clicked confirm can run at most one transfer.
        Pending p = PENDING.remove(from.getUUID());
        // Strict less-than: a confirm landing on the exact expiry millisecond still goes through.
        if (p == null || p.expiresMs() < System.currentTimeMillis()) {
            from.sendSystemMessage(Component.translatable("message.blockbyte.pay.nothing")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // transfer applies the cooldown and repeats precheck, so an armed payment can still be
        // refused here; the entry is already gone and must be requested again.
        transfer(from, p.target(), p.targetName(), p.cents());
    }

    /** Fast path (skips the confirm window). */
    public static void payNow(ServerPlayer from, String name, long cents) {
        // Same checks as request but no Pending is written, and any payment already armed for this
        // sender is left in place.
        UUID target = resolve(from, name);
        if (!precheck(from, target, cents)) return;
        transfer(from, target, nameFor(from, target, name), cents);
    }

    private static String nameFor(ServerPlayer from, UUID target, String typed) {
        ServerPlayer online = from.level().getServer().getPlayerList().getPlayer(target);
        if (online != null) return online.getGameProfile().name();
        // Offline but seen before: prefer their stored name, typed as fallback.
        String known = StatsManager.nameOf(target);
        // An empty stored name means the UUID has no stats entry, so the name as typed is shown.
        return known.isEmpty() ? typed : known;
    }

    private static void transfer(ServerPlayer from, UUID target, String targetName, long cents) {
        long now = System.currentTimeMillis();
        Long last = LAST_PAY.get(from.getUUID());
        // Multiplying by 1000L keeps the seconds-to-ms conversion in long arithmetic. A cooldown
        // of 0 never blocks.
        long cooldownMs = BlockByteConfig.get().payCooldownSeconds * 1000L;
        // The cooldown is checked before precheck, so a throttled attempt gets only the overlay
        // message.
        if (last != null && now - last < cooldownMs) {
            from.sendOverlayMessage(Component.translatable("message.blockbyte.slow_down")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        // Re-check at execution time: the balance may have changed since the request.
        if (!precheck(from, target, cents)) return;
        // The recipient is credited only after the deduction succeeds; a failed deduction ends the
        // transfer with no message.
        if (!BlockByteBank.deductCash(from.getUUID(), cents)) return;
        BlockByteBank.addCash(target, cents);
        // The cooldown is stamped only once money has actually moved.
        LAST_PAY.put(from.getUUID(), now);
        StatsManager.addSent(from.getUUID(), cents);

        from.sendSystemMessage(Component.translatable("message.blockbyte.pay.sent",
                Fmt.bce(cents), targetName).withStyle(ChatFormatting.GREEN));
        from.level().playSound(null, from.blockPosition(),
                SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS, 0.7f, 1.4f);
        BlockByteBank.syncPlayer(from);

        // An offline recipient is credited in the UUID-keyed bank but gets no message, sound or
        // sync.
        ServerPlayer to = from.level().getServer().getPlayerList().getPlayer(target);
        if (to != null) {
            to.sendSystemMessage(Component.translatable("message.blockbyte.pay.received",
                    Fmt.bce(cents), from.getGameProfile().name()).withStyle(ChatFormatting.GREEN));
            to.level().playSound(null, to.blockPosition(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.PLAYERS, 0.7f, 1.6f);
            BlockByteBank.syncPlayer(to);
        }
    }
}
