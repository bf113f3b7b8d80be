/*
 * Shows one player a temporary particle marker above each miner linked to a mining controller,
 * colored by that miner's health when the ping starts. A handler calls start, which applies a
 * per-player cooldown, snapshots positions and colors into a Ping and queues it in ACTIVE. tick
 * runs once per server tick, counts each ping down, emits particles every fifth tick and drops
 * pings that expire or whose player is gone.
 */
package com.solreno.blockbyte.network;

import com.solreno.blockbyte.blocks.entity.CryptoMinerBlockEntity;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Visual-only network ping: dust particles above each tracked miner for
 * 6 seconds, colored by health (red / amber / green). Fully ephemeral —
 * nothing is persisted.
 */
public final class NetworkPing {

    private NetworkPing() {}

    /** Packed 0xRRGGBB colors. */
    public static final int GREEN = 0x54D678;
    public static final int AMBER = 0xFFA63A;
    public static final int RED = 0xEC5252;

    /**
     * 120 ticks is 6 seconds at 20 ticks per second; because tick decrements first, bursts fire at
     * remaining counts 115, 110 … 5, which makes 23 bursts.
     */
    private static final int DURATION_TICKS = 120;
    /**
     * The 3-second gap is measured from the last accepted start, even one that found no miners.
     */
    private static final int COOLDOWN_TICKS = 60;
    private static final int MAX_MINERS = 256;

    /**
     * ticksLeft is a one-element array so tick can count down inside the immutable record; miners
     * and colors are parallel lists matched by index.
     */
    private record Ping(UUID player, ResourceKey<Level> dimension,
                        List<BlockPos> miners, List<Integer> colors,
                        int[] ticksLeft) {}

    private static final List<Ping> ACTIVE = new ArrayList<>();
    private static final Map<UUID, Long> LAST = new HashMap<>();

    public static void reset() {
        ACTIVE.clear();
        LAST.clear();
    }

    /** Pure color rule. */
    public static int colorFor(boolean enabled, boolean networkMining,
                               double tempC, double ceilingC, double condition) {
        if (!enabled || !networkMining) return RED;
        // With a ceiling of 85, a miner at 75.0 degrees is amber, and one at 74.9 is green unless
        // its condition is below 50.
        if (tempC >= ceilingC - 10.0 || condition < 50.0) return AMBER;
        return GREEN;
    }

    /**
     * Snapshot the controller's current tracked miner set and start a
     * 6-second ping. Returns the number of miners that will pulse, or
     * -1 if the cooldown hasn't elapsed yet.
     */
    public static int start(ServerPlayer player, MiningControllerBlockEntity controller) {
        long now = player.level().getGameTime();
        Long last = LAST.get(player.getUUID());
        // Example: after a start accepted at game time 1000, calls from 1001 to 1059 return -1 and
        // a call at 1060 is accepted.
        if (last != null && now - last < COOLDOWN_TICKS) return -1;
        LAST.put(player.getUUID(), now);
        // A new ping replaces the player's earlier one rather than stacking with it.
        ACTIVE.removeIf(p -> p.player().equals(player.getUUID()));

        // If the controller is not ONLINE, every miner in the snapshot is RED.
        boolean mining = controller.getState() == MiningControllerBlockEntity.ControllerState.ONLINE;
        List<BlockPos> miners = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (BlockPos pos : controller.getMinerPositions()) {
            if (miners.size() >= MAX_MINERS) break;
            // Positions without a miner block entity are skipped, so the count can be below the
            // controller's list size.
            if (player.level().getBlockEntity(pos) instanceof CryptoMinerBlockEntity m) {
                miners.add(pos);
                colors.add(colorFor(m.isEnabled(), mining, m.getTempCelsius(),
                        m.getThrottleCeiling(), m.getCondition()));
            }
        }
        if (!miners.isEmpty()) {
            ACTIVE.add(new Ping(player.getUUID(), player.level().dimension(),
                    miners, colors, new int[] { DURATION_TICKS }));
        }
        return miners.size();
    }

    /** Server-tick driver: emits particles and cleans up expired pings. */
    public static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        Iterator<Ping> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Ping ping = it.next();
            ping.ticksLeft()[0]--;
            ServerPlayer player = server.getPlayerList().getPlayer(ping.player());
            // If the player has left the server, the ping is dropped at once.
            if (player == null || ping.ticksLeft()[0] <= 0) {
                it.remove();
                continue;
            }
            if (ping.ticksLeft()[0] % 5 != 0) continue;
            // In another dimension no particles are sent, but the countdown keeps running.
            if (!(player.level() instanceof ServerLevel level)
                    || !level.dimension().equals(ping.dimension())) continue;
            for (int i = 0; i < ping.miners().size(); i++) {
                BlockPos p = ping.miners().get(i);
                if (player.distanceToSqr(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5) > 96 * 96) continue;
                DustParticleOptions dust = new DustParticleOptions(ping.colors().get(i), 1.4f);
                // Passing the player sends the dust to the pinging player alone, as six particles
                // spread mostly upward from 1.6 blocks above the block's base.
                level.sendParticles(player, dust, true, true,
                        p.getX() + 0.5, p.getY() + 1.6, p.getZ() + 0.5,
                        6, 0.08, 0.5, 0.08, 0.0);
            }
        }
    }
}
