/*
 * Runs timed heists on the server: pulse starts or refreshes a per-thief Session, tick checks
 * every session each server tick and either ends it with a reason or calls finish once the elapsed
 * ticks reach needTicks, and finish moves BBY from the rig owner to the thief through the bank and
 * records cooldowns. Runtime state lives in the static SESSIONS and LAST_REFUSAL maps, while
 * cooldowns and offline-robbery totals live in HeistData, which save writes only after init has
 * set the file and something marked it dirty. Sessions are removed only in end, which also
 * silences alarms that no other session still uses and sends the thief a -1 progress value.
 */
package com.solreno.blockbyte.network;

import com.solreno.blockbyte.blocks.RigAlarmBlock;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.blocks.entity.RigAlarmBlockEntity;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.CoopMath;
import com.solreno.blockbyte.economy.HeistMath;
import com.solreno.blockbyte.economy.NewsFeed;
import com.solreno.blockbyte.network.payloads.AlertToastPayload;
import com.solreno.blockbyte.network.payloads.HeistProgressPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.util.Fmt;
import com.solreno.blockbyte.util.JsonStore;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side coordinator for BBY heists. A thief pulsing on a foreign mining controller starts a
 * timed session (lengthened by the rig's lock tier, nearby alarm rigs and an offline owner).
 * Alarm rigs around the controller ring and the thief glows. Completing the timer moves a share
 * of the controller's recent earnings from the owner to the thief; owners who were offline get
 * a toast when they next join.
 */
public final class HeistService {

  private HeistService() {
  }

  /**
   * Counted in server ticks: tick ends a session once more than 20 ticks pass since lastPulse, so
   * the thief has to keep pulsing the same rig to stay in the hack.
   */
  private static final int PULSE_TIMEOUT = 20; // no pulse for 1s = let go

  /**
   * Per-thief hack state captured at start: start is the thief's position for the movement check,
   * health is the damage baseline, needTicks comes from HeistMath, and the alarm list is fixed at
   * start and never re-scanned.
   */
  private static final class Session {
    UUID thief;
    ServerPlayer player;
    UUID owner;
    ResourceKey<Level> dimension;
    BlockPos controller;
    Vec3 start;
    float health;
    long startTick;
    long lastPulse;
    int needTicks;
    List<BlockPos> alarms = new ArrayList<>();
  }

  /**
   * Saved to heists.json as JSON; cooldown ends are wall-clock epoch milliseconds, so they stay
   * valid across restarts, unlike tick counts, and every key is a UUID string.
   */
  public static final class HeistData {
    public int version = 1;
    public Map<String, Long> victimUntil = new HashMap<>(); // uuid -> cooldown endMs
    public Map<String, Long> thiefUntil = new HashMap<>();  // uuid -> cooldown endMs
    /**
     * Holds the summed amount taken from each owner while they were offline; onJoin removes the
     * entry and shows it once.
     */
    public Map<String, Double> robbedWhileAway = new HashMap<>(); // owner was offline
  }

  /**
   * Keyed by thief UUID, so a thief has at most one session at a time; LAST_REFUSAL stores the
   * server tick of each player's last refusal message.
   */
  private static final Map<UUID, Session> SESSIONS = new HashMap<>();
  private static final Map<UUID, Long> LAST_REFUSAL = new HashMap<>();
  private static HeistData data = new HeistData();
  private static Path file;
  /**
   * Set only in finish and onJoin; save clears it after writing, so runs without changes skip the
   * write.
   */
  private static boolean dirty = false;

  /**
   * Test-only: when true, {@link #thiefOf} still trusts a live session player who isn't in the
   * server player list, and {@code start} accepts such a player. Never set outside a test.
   */
  public static boolean testAllowUnlistedThief = false;

  /** The session's thief from the player list, or (tests only) the stored live player. */
  private static ServerPlayer thiefOf(MinecraftServer server, Session s) {
    // The player list is checked first, so a thief who has left or respawned as a new entity
    // resolves to the current listed player, or to null, which callers treat as the thief being
    // gone.
    ServerPlayer listed = server.getPlayerList().getPlayer(s.thief);
    if (listed != null) {
      return listed;
    }
    return (testAllowUnlistedThief && s.player != null && !s.player.isRemoved()) ? s.player : null;
  }

  /** Drop all runtime state for a fresh load (tests / reload). */
  public static void reset() {
    // Also clears the test flag, so a fresh load never inherits it.
    SESSIONS.clear();
    LAST_REFUSAL.clear();
    data = new HeistData();
    file = null;
    dirty = false;
    testAllowUnlistedThief = false;
  }

  public static void init(Path modDir) {
    // Reset comes first so sessions and the old file path are dropped even if the read fails; a
    // missing or non-object file leaves an empty HeistData.
    reset();
    file = modDir.resolve("heists.json");
    JsonStore.ReadResult r = JsonStore.read(file);
    if (r.ok() && r.json().isJsonObject()) {
      HeistData d = JsonStore.GSON.fromJson(r.json(), HeistData.class);
      if (d != null) {
        // Older or hand-edited JSON may lack a map, and later getOrDefault, merge and remove calls
        // expect non-null maps.
        if (d.victimUntil == null) {
          d.victimUntil = new HashMap<>();
        }
        if (d.thiefUntil == null) {
          d.thiefUntil = new HashMap<>();
        }
        if (d.robbedWhileAway == null) {
          d.robbedWhileAway = new HashMap<>();
        }
        data = d;
      }
    }
  }

  public static void save(boolean async) {
    // A no-op before init or when nothing has changed since the last write; dirty is cleared as
    // soon as the write is handed off, including in async mode.
    if (file == null || !dirty) {
      return;
    }
    if (async) {
      JsonStore.writeAsync(file, data);
    } else {
      JsonStore.writeNow(file, data);
    }
    dirty = false;
  }

  public static boolean isHacking(UUID thief) {
    return SESSIONS.containsKey(thief);
  }

  public static boolean allowed(ServerLevel level) {
    // tick uses this to end running sessions when heists are switched off or PvP is turned off
    // mid-hack.
    return BlockByteConfig.get().heists.enabled && level.isPvpAllowed();
  }

  /**
   * Starts a session on first touch; refreshes the timeout on repeat pulses for the same rig.
   */
  public static void pulse(ServerPlayer thief, BlockPos pos) {
    ServerLevel level = thief.level();
    long now = level.getServer().getTickCount();
    Session s = SESSIONS.get(thief.getUUID());
    // A repeat pulse on the same rig and dimension only refreshes the timeout; it never re-runs
    // the start checks.
    if (s != null && s.controller.equals(pos) && s.dimension == level.dimension()) {
      s.lastPulse = now;
      return;
    }
    if (s != null) {
      // Switched rigs mid-hack: restart at the new one.
      end(level.getServer(), s, null);
    }
    start(thief, level, pos, now);
  }

  private static void refuse(ServerPlayer p, long now, String key, Object... args) {
    // Rate-limit the reason message to one per second.
    Long last = LAST_REFUSAL.get(p.getUUID());
    // At most one message per 20 ticks per player: a refusal at tick 100 suppresses further ones
    // until tick 120.
    if (last != null && now - last < 20) {
      return;
    }
    LAST_REFUSAL.put(p.getUUID(), now);
    p.sendOverlayMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED));
  }

  private static Set<UUID> coopOf(UUID owner) {
    MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(owner);
    // Null when the owner has no team; callers pass that null straight to CoopMath.belongs.
    return team == null ? null : team.members;
  }

  private static void start(ServerPlayer thief, ServerLevel level, BlockPos pos, long now) {
    BlockByteConfig.HeistConfig cfg = BlockByteConfig.get().heists;
    // Checks run in a fixed order: config, PvP, controller ownership, same owner or coop,
    // distance, thief cooldown, victim cooldown, rig already being hacked, lock tier, then
    // player-list identity, and only the first failing check is reported.
    if (!cfg.enabled) {
      refuse(thief, now, "message.blockbyte.heist.disabled");
      return;
    }
    if (!level.isPvpAllowed()) {
      refuse(thief, now, "message.blockbyte.heist.no_pvp");
      return;
    }
    if (!(level.getBlockEntity(pos) instanceof MiningControllerBlockEntity controller)
        || controller.getOwner() == null) {
      // A block that is not a controller, or an unowned one, is ignored without a message.
      return;
    }
    UUID owner = controller.getOwner();
    if (CoopMath.belongs(owner, thief.getUUID(), coopOf(owner))) {
      refuse(thief, now, "message.blockbyte.heist.own");
      return;
    }
    if (thief.distanceToSqr(Vec3.atCenterOf(pos))
        > cfg.maxHackDistance * cfg.maxHackDistance) {
      return; // too far from the rig: ignore silently
    }
    long ms = System.currentTimeMillis();
    long thiefLeft = data.thiefUntil.getOrDefault(thief.getUUID().toString(), 0L) - ms;
    if (thiefLeft > 0) {
      // Rounds the remaining time up to whole minutes: 61,000 ms left gives (61,000 + 59,999) /
      // 60,000 = 2.
      refuse(thief, now, "message.blockbyte.heist.thief_cooldown",
          Math.max(1, (thiefLeft + 59999) / 60000));
      return;
    }
    long victimLeft = data.victimUntil.getOrDefault(owner.toString(), 0L) - ms;
    if (victimLeft > 0) {
      refuse(thief, now, "message.blockbyte.heist.victim_cooldown",
          Math.max(1, (victimLeft + 59999) / 60000));
      return;
    }
    // Only one thief may hack a given controller at a time.
    for (Session other : SESSIONS.values()) {
      if (other.controller.equals(pos) && other.dimension == level.dimension()) {
        refuse(thief, now, "message.blockbyte.heist.busy");
        return;
      }
    }
    List<BlockPos> alarms = findAlarms(level, pos, owner, cfg.alarmRadius);
    // Whether the owner is offline is decided once here; logging in mid-hack does not shorten
    // needTicks.
    boolean offline = level.getServer().getPlayerList().getPlayer(owner) == null;
    int need = HeistMath.hackTicks(cfg.hackSeconds, cfg.lockMultiplier(controller.getRigLockTier()),
        alarms.size(), cfg.alarmMultiplier, cfg.maxAlarmsCounted, offline,
        cfg.offlineOwnerMultiplier);
    // The shown code treats -1 from hackTicks as a lock that cannot be hacked.
    if (need == -1) {
      refuse(thief, now, "message.blockbyte.heist.locked");
      return;
    }
    // Only start for a thief the player list resolves to this very entity (unless testing).
    if (level.getServer().getPlayerList().getPlayer(thief.getUUID()) != thief
        && !testAllowUnlistedThief) {
      return;
    }
    Session s = new Session();
    s.thief = thief.getUUID();
    s.player = thief;
    s.owner = owner;
    s.dimension = level.dimension();
    // Stored immutable because the caller's BlockPos may be mutable, and the position is compared
    // in later ticks and in the busy check.
    s.controller = pos.immutable();
    s.start = thief.position();
    s.health = thief.getHealth();
    s.startTick = now;
    s.lastPulse = now;
    s.needTicks = need;
    s.alarms = alarms;
    SESSIONS.put(thief.getUUID(), s);
    thief.sendOverlayMessage(
        Component.translatable("message.blockbyte.heist.started").withStyle(ChatFormatting.GOLD));
    // Progress 0 is sent when the session opens; end sends -1 when it closes.
    Services.platform().sendToPlayer(thief, new HeistProgressPayload(0f));
    if (!alarms.isEmpty()) {
      for (BlockPos a : alarms) {
        setRinging(level, a, true);
      }
      // Glow lasts the hack plus alarmGlowSeconds: with need 600 ticks and 10 seconds configured,
      // that is 800 ticks, without ambient particles or an icon.
      thief.addEffect(new MobEffectInstance(
          MobEffects.GLOWING, need + (int) (cfg.alarmGlowSeconds * 20.0), 0, false, false), null);
      ServerPlayer ownerPlayer = level.getServer().getPlayerList().getPlayer(owner);
      if (ownerPlayer != null) {
        Services.platform().sendToPlayer(ownerPlayer,
            new AlertToastPayload(AlertToastPayload.ALARM, ""));
      }
    }
  }

  /** Alarm rigs near the hacked controller owned by the rig owner or their coop. */
  private static List<BlockPos> findAlarms(ServerLevel level, BlockPos center, UUID owner,
      double radius) {
    List<BlockPos> out = new ArrayList<>();
    Set<UUID> coop = coopOf(owner);
    // Chunk range from block coordinates shifted by 4: center x 100 with radius 8.5 gives r 9 and
    // chunk x from 91>>4 = 5 to 109>>4 = 6; chunks that are not loaded are skipped, so their
    // alarms are not counted.
    int r = (int) Math.ceil(radius);
    double r2 = radius * radius;
    for (int cx = (center.getX() - r) >> 4; cx <= (center.getX() + r) >> 4; cx++) {
      for (int cz = (center.getZ() - r) >> 4; cz <= (center.getZ() + r) >> 4; cz++) {
        if (!level.hasChunk(cx, cz)) {
          continue;
        }
        for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
          // Keeps alarms that have an owner, lie within the exact radius, and belong to the rig
          // owner or their coop.
          if (be instanceof RigAlarmBlockEntity alarm
              && alarm.getOwnerUuid() != null
              && be.getBlockPos().distSqr(center) <= r2
              && CoopMath.belongs(owner, alarm.getOwnerUuid(), coop)) {
            out.add(be.getBlockPos().immutable());
          }
        }
      }
    }
    return out;
  }

  private static void setRinging(ServerLevel level, BlockPos pos, boolean ringing) {
    var st = level.getBlockState(pos);
    // Writes only when the RINGING value changes, and skips a position whose block is no longer an
    // alarm, for example after it was broken.
    if (st.getBlock() instanceof RigAlarmBlock
        && st.getValue(RigAlarmBlock.RINGING) != ringing) {
      level.setBlock(pos, st.setValue(RigAlarmBlock.RINGING, ringing), Block.UPDATE_CLIENTS);
    }
  }

  /** Advances every session: liveness + range checks, pings, progress sync, completion. */
  public static void tick(MinecraftServer server) {
    if (SESSIONS.isEmpty()) {
      return;
    }
    long now = server.getTickCount();
    BlockByteConfig.HeistConfig cfg = BlockByteConfig.get().heists;
    // Iterates a copy because end and finish remove entries from SESSIONS during the loop.
    for (Session s : new ArrayList<>(SESSIONS.values())) {
      ServerPlayer thief = thiefOf(server, s);
      ServerLevel level = server.getLevel(s.dimension);
      // Checks again run in a fixed order: thief present and alive in the right dimension, heists
      // still allowed, controller still owned by the same owner, pulse timeout, movement, then
      // damage, and each failure ends the session and skips the rest.
      if (thief == null || level == null || !thief.isAlive() || thief.level() != level) {
        // Thief gone, dead or in another dimension: quiet cleanup.
        end(server, s, null);
        continue;
      }
      if (!allowed(level)) {
        end(server, s, "message.blockbyte.heist.disabled");
        continue;
      }
      if (!(level.getBlockEntity(s.controller) instanceof MiningControllerBlockEntity c)
          || !s.owner.equals(c.getOwner())) {
        end(server, s, "message.blockbyte.heist.gone");
        continue;
      }
      if (now - s.lastPulse > PULSE_TIMEOUT) {
        end(server, s, "message.blockbyte.heist.stopped");
        continue;
      }
      if (thief.position().distanceToSqr(s.start)
          > cfg.moveTolerance * cfg.moveTolerance
          || thief.distanceToSqr(Vec3.atCenterOf(s.controller))
          > cfg.maxHackDistance * cfg.maxHackDistance) {
        end(server, s, "message.blockbyte.heist.moved");
        continue;
      }
      if (thief.getHealth() < s.health - 0.01f) {
        end(server, s, "message.blockbyte.heist.hurt");
        continue;
      }
      s.health = Math.max(s.health, thief.getHealth());
      long elapsed = now - s.startTick;
      // Alarm ping once a second, alternating pitch.
      if (!s.alarms.isEmpty() && elapsed % 20 == 0) {
        // Pitch alternates each second: elapsed 0 gives 1.6, 20 gives 1.1, and 40 gives 1.6 again.
        float pitch = (elapsed / 20) % 2 == 0 ? 1.6f : 1.1f;
        for (BlockPos a : s.alarms) {
          level.playSound(null, a, SoundEvents.NOTE_BLOCK_PLING.value(),
              SoundSource.BLOCKS, 2f, pitch);
        }
      }
      if (elapsed % 5 == 0) {
        // Sent every 5 ticks and capped at 1: elapsed 150 of 600 needed gives 0.25.
        Services.platform().sendToPlayer(thief,
            new HeistProgressPayload(Math.min(1f, elapsed / (float) s.needTicks)));
      }
      if (elapsed >= s.needTicks) {
        finish(server, level, thief, c, s);
      }
    }
  }

  private static void finish(MinecraftServer server, ServerLevel level, ServerPlayer thief,
      MiningControllerBlockEntity c, Session s) {
    BlockByteConfig.HeistConfig cfg = BlockByteConfig.get().heists;
    long nowMs = System.currentTimeMillis();
    // Cooldowns are checked again because another heist may have finished against this owner or
    // thief while this one ran.
    if (data.victimUntil.getOrDefault(s.owner.toString(), 0L) > nowMs
        || data.thiefUntil.getOrDefault(s.thief.toString(), 0L) > nowMs) {
      end(server, s, "message.blockbyte.heist.too_late"); // a cooldown began during the hack
      return;
    }
    double recent = c.getRecentEarnings(level.getGameTime());
    BigDecimal amount = HeistMath.stealAmount(
        recent, cfg.stealFraction, cfg.maxStealBby, BlockByteBank.getBby(s.owner));
    // Amounts below minStealBby, or any non-positive amount, abort the heist; a failed deduction
    // also aborts before the thief is credited, so money is added only after it is removed.
    if (amount.doubleValue() < Math.max(cfg.minStealBby, 1e-6)
        || !BlockByteBank.deductBby(s.owner, amount)) {
      end(server, s, "message.blockbyte.heist.nothing");
      return;
    }
    BlockByteBank.addBby(s.thief, amount);
    // The stolen amount leaves the rig's recent earnings.
    c.drainRecentEarnings(level.getGameTime(), amount.doubleValue());
    long ms = System.currentTimeMillis();
    // Minutes become milliseconds: 30 minutes gives a cooldown ending 1,800,000 ms from now.
    data.victimUntil.put(s.owner.toString(), ms + (long) (cfg.victimCooldownMinutes * 60_000.0));
    data.thiefUntil.put(s.thief.toString(), ms + (long) (cfg.thiefCooldownMinutes * 60_000.0));
    String shown = Fmt.bby(amount.doubleValue());
    ServerPlayer ownerPlayer = server.getPlayerList().getPlayer(s.owner);
    if (ownerPlayer != null) {
      Services.platform().sendToPlayer(ownerPlayer,
          new AlertToastPayload(AlertToastPayload.ROBBED, shown));
    } else {
      // Amounts add up across several heists until the owner's next join.
      data.robbedWhileAway.merge(s.owner.toString(), amount.doubleValue(), Double::sum);
    }
    dirty = true;
    Services.platform().sendToPlayer(thief,
        new AlertToastPayload(AlertToastPayload.HACKED, shown));
    level.playSound(null, s.controller, SoundEvents.AMETHYST_BLOCK_CHIME,
        SoundSource.BLOCKS, 1f, 0.6f);
    NewsFeed.push("news.blockbyte.heist", shown);
    end(server, s, null);
  }

  private static void end(MinecraftServer server, Session s, String reasonKey) {
    // Removed first so the alarm loop below sees only the other sessions.
    SESSIONS.remove(s.thief);
    ServerLevel level = server.getLevel(s.dimension);
    if (level != null) {
      for (BlockPos a : s.alarms) {
        // Another live session's alarm must keep ringing.
        boolean stillUsed = false;
        for (Session o : SESSIONS.values()) {
          if (o.dimension == s.dimension && o.alarms.contains(a)) {
            stillUsed = true;
          }
        }
        // Alarms in unloaded chunks are left untouched.
        if (!stillUsed && level.isLoaded(a)) {
          setRinging(level, a, false);
        }
      }
    }
    // Client updates go only to a thief who can still be resolved; reasonKey null means a quiet
    // end.
    ServerPlayer thief = thiefOf(server, s);
    if (thief != null) {
      Services.platform().sendToPlayer(thief, new HeistProgressPayload(-1f));
      if (reasonKey != null) {
        thief.sendOverlayMessage(Component.translatable(reasonKey).withStyle(ChatFormatting.RED));
      }
    }
  }

  /** True while a hack is ringing this exact block. */
  public static boolean isAlarmActive(ResourceKey<Level> dimension, BlockPos pos) {
    // Linear scan over live sessions; the dimension must match as well as the position.
    for (Session s : SESSIONS.values()) {
      if (s.dimension == dimension && s.alarms.contains(pos)) {
        return true;
      }
    }
    return false;
  }

  public static void endAll(MinecraftServer server) {
    // Iterates a copy because end removes entries from SESSIONS.
    for (Session s : new ArrayList<>(SESSIONS.values())) {
      end(server, s, null);
    }
  }

  public static void onLeave(MinecraftServer server, ServerPlayer player) {
    Session s = SESSIONS.get(player.getUUID());
    if (s != null) {
      // Ends without a reason message.
      end(server, s, null);
    }
  }

  /** The toast for owners who were robbed while offline. */
  public static void onJoin(ServerPlayer player) {
    // Removed before the toast so it is shown only once; dirty makes the removal reach disk on the
    // next save.
    Double taken = data.robbedWhileAway.remove(player.getUUID().toString());
    if (taken != null && taken > 0) {
      dirty = true;
      Services.platform().sendToPlayer(player,
          new AlertToastPayload(AlertToastPayload.ROBBED, Fmt.bby(taken)));
    }
  }
}
