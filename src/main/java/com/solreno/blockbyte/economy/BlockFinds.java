/*
 * Decides each second whether a miner owner finds a block, sizes the bonus, and plays out the
 * find. roll consumes a one-shot forced hit before falling back to the configured random chance,
 * and burst turns a steady earning rate into a lump sum. celebrate plays effects at the miner,
 * records the find, notifies the owner or their pool team and pushes news. It also broadcasts at
 * most one public announcement per cooldown. The forced set and announcement state are static and
 * shared, and reset clears them.
 */
package com.solreno.blockbyte.economy;

import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.network.MiningPools;
import com.solreno.blockbyte.network.MiningTeamManager;
import com.solreno.blockbyte.network.payloads.BlockFindPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.Fmt;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Random block-find bonuses for miner owners, with fanfare and
 * rate-limited public announcements.
 */
public final class BlockFinds {

    private BlockFinds() {
    }

    /**
     * One-shot overrides; roll removes an owner as it consumes the hit.
     */
    private static final Set<UUID> FORCED = ConcurrentHashMap.newKeySet();
    /**
     * Zero lets the first announcement pass the cooldown at once.
     */
    private static long lastAnnouncementMs = 0;
    private static int announcementsSent = 0;

    public static void reset() {
        FORCED.clear();
        lastAnnouncementMs = 0;
        announcementsSent = 0;
    }

    public static int announcementsSent() {
        return announcementsSent;
    }

    /** Makes the owner's next roll hit. */
    public static void force(UUID owner) {
        FORCED.add(owner);
    }

    /** True if this owner finds a block on this second. */
    public static boolean roll(UUID owner, double randomValue) {
        // remove is true only when the owner was present, so each force yields exactly one hit; a
        // null owner skips the set.
        if (owner != null && FORCED.remove(owner)) {
            return true;
        }
        // A hit when randomValue falls below the per-second chance derived from the configured
        // finds per hour.
        return randomValue < MiningMath.blockFindChancePerSecond(BlockByteConfig.get().blockFindsPerHour);
    }

    /** The burst size: blockFindMinutes worth of the steady rate. */
    public static double burst(double steadyBbyPerSecond) {
        // E.g. 0.001 BBY/s with blockFindMinutes of 10 gives 0.001 × 10 × 60 = 0.6 BBY.
        return steadyBbyPerSecond * BlockByteConfig.get().blockFindMinutes * 60.0;
    }

    /** Fanfare at the finding miner; records the find and tells the team. */
    public static void celebrate(ServerLevel level, BlockPos pos, UUID owner, double bby) {
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.0;
        double z = pos.getZ() + 0.5;
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, y, z, 60, 0.2, 0.6, 0.2, 0.45);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y + 0.5, z, 20, 0.6, 0.6, 0.6, 0.10);
        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0f, 1.2f);
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.5f, 1.0f);

        String amount = Fmt.bby(bby);
        // Pooled owners also credit their pool, and the whole team gets the
        // find payload instead of the owner alone.
        boolean pooled = MiningPools.isPooled(owner);
        // The find is recorded for the owner whether or not they are pooled.
        StatsManager.addBlockFind(owner, bby);
        if (pooled) MiningPools.noteBlockFound(owner);
        var team = pooled ? MiningTeamManager.getTeamForPlayer(owner)
                : null;
        // With no pool or no team found, only the owner is notified.
        Set<UUID> recipients = team != null ? team.members : Set.of(owner);
        for (UUID id : recipients) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(id);
            // Offline recipients are skipped, and the team name is empty when there is no team.
            if (p != null) Services.platform().sendToPlayer(p, new BlockFindPayload(amount, team != null ? team.name : ""));
        }

        String ownerName = StatsManager.nameOf(owner);
        NewsFeed.blockFind(ownerName, amount);

        BlockByteConfig cfg = BlockByteConfig.get();
        long now = System.currentTimeMillis();
        // Wall-clock cooldown: with 30 seconds configured, a second find within 30000 ms is not
        // announced, though its news entry is still pushed.
        if (cfg.announceBlockFinds && now - lastAnnouncementMs >= cfg.announcementCooldownSeconds * 1000L) {
            lastAnnouncementMs = now;
            announcementsSent++;
            // A null public name means the announcement stays anonymous.
            String shown = NewsFeed.publicName(ownerName);
            Component msg = shown != null
                    ? Component.translatable("message.blockbyte.block_find.announce_named", shown, amount)
                    : Component.translatable("message.blockbyte.block_find.announce", amount);
            StatsManager.notifyStarted(level.getServer(), msg.copy().withStyle(ChatFormatting.GOLD), recipients);
        }
    }
}
