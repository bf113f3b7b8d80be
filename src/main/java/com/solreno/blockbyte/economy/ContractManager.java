/*
 * Keeps the contracts active for the current in-game day and which players have completed each
 * one, and persists the completions to contracts.json. The state is static and shared by every
 * method. init must run first: it clears everything, records the world seed, restores saved
 * completions only when the file's day is today, and otherwise draws a fresh set. tick redraws
 * when the day changes and pushes the new list to online players. fulfillContract validates a
 * turn-in, takes items, pays cash and XP and records the completion, while save writes the
 * completions and clears the dirty flag.
 */
package com.solreno.blockbyte.economy;

import com.google.gson.reflect.TypeToken;
import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.network.payloads.SyncContractsPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.Fmt;
import com.solreno.blockbyte.util.JsonStore;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;

/**
 * Owns the live daily contracts: pool rotation, completion bookkeeping and
 * fulfilment (inventory is checked *pristine*).
 */
public final class ContractManager {

    /**
     * Contracts for rotationDay in draw order; rotate replaces the whole list.
     */
    private static final List<ContractPool.Contract> ACTIVE = new ArrayList<>();
    /**
     * Contract id to the players who finished it; cleared on every rotation because ids carry the
     * day.
     */
    private static final Map<String, Set<UUID>> COMPLETIONS = new ConcurrentHashMap<>();
    /**
     * Long.MIN_VALUE means nothing has been drawn yet, so the first comparison with any real day
     * forces a draw.
     */
    private static long rotationDay = Long.MIN_VALUE;
    /**
     * Null until init runs; save does nothing while it is null.
     */
    private static Path contractsFile;
    /**
     * Set by init, rotate and fulfilment, and cleared by save; callers read it through isDirty.
     */
    private static boolean dirty = false;
    /**
     * Feeds ContractPool.draw, so the same world and day always yield the same contracts.
     */
    private static long worldSeed = 0;

    /**
     * Shape of contracts.json. init only accepts files that have a version key.
     */
    private static final class SaveData {

        int version = 2;
        long day;
        Map<String, Set<UUID>> completions = new HashMap<>();
    }

    private ContractManager() {
    }

    /**
     * Returns every field to its pre-init value so state from an earlier server does not carry
     * over.
     */
    public static void reset() {
        ACTIVE.clear();
        COMPLETIONS.clear();
        rotationDay = Long.MIN_VALUE;
        contractsFile = null;
        dirty = false;
        worldSeed = 0;
    }

    public static void init(MinecraftServer server, Path modDir) {
        reset();
        // The seed must be set before any rotate call below, because rotate draws with it.
        worldSeed = server.overworld().getSeed();
        contractsFile = modDir.resolve("contracts.json");
        JsonStore.ReadResult result = JsonStore.read(contractsFile);
        long today = currentDay(server);

        if (result.ok() && result.json().isJsonObject()
                && result.json().getAsJsonObject().has("version")) {
            try {
                Type t = new TypeToken<SaveData>() {
                }.getType();
                SaveData data = JsonStore.GSON.fromJson(result.json(), t);
                // rotate runs before completions are copied back, because rotate clears
                // COMPLETIONS. A file from another day keeps nothing.
                if (data != null && data.day == today) {
                    rotate(today);
                    if (data.completions != null) {
                        data.completions.forEach((id, players) -> {
                            if (id != null && players != null) {
                                // Copied into a concurrent key set, the same set type that
                                // fulfillContract adds to.
                                Set<UUID> set = ConcurrentHashMap.newKeySet();
                                set.addAll(players);
                                COMPLETIONS.put(id, set);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                BlockByte.LOGGER.error("[BlockByte] contracts.json could not be parsed; drawing fresh contracts", e);
            }
        } else if (result.ok()) {
            // A file without a version predates the daily rotation: back it up
            // and start fresh.
            JsonStore.backup(contractsFile);
            BlockByte.LOGGER.info("[BlockByte] Replaced 1.0.0 contracts with the daily rotation "
                    + "(old file kept as contracts.json.bak)");
        }

        // Covers a missing file, a stale day, a versionless file and a parse failure.
        if (rotationDay != today) {
            rotate(today);
        }
        // Forced true so the next save writes the file even if nothing changed.
        dirty = true;
    }

    private static long currentDay(MinecraftServer server) {
        // One day is 24000 ticks. floorDiv rounds negative times down, so 47999 gives day 1 and -1
        // gives day -1.
        return Math.floorDiv(server.overworld().getOverworldClockTime(), 24000L);
    }

    /**
     * Draws contractsPerDay contracts from the config and wipes all completions for the new day.
     */
    private static void rotate(long day) {
        rotationDay = day;
        ACTIVE.clear();
        ACTIVE.addAll(ContractPool.draw(worldSeed, day, BlockByteConfig.get().contractsPerDay));
        COMPLETIONS.clear();
        dirty = true;
    }

    public static void tick(MinecraftServer server) {
        long day = currentDay(server);
        // A cheap comparison on each call; work happens only when the day changes.
        if (day != rotationDay) {
            rotate(day);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                syncPlayer(player);
            }
        }
    }

    public static void save(boolean async) {
        if (contractsFile == null) {
            return;
        }
        SaveData data = new SaveData();
        data.day = rotationDay;
        // Snapshots each concurrent set into a plain HashSet before writing.
        COMPLETIONS.forEach((id, players) -> data.completions.put(id, new HashSet<>(players)));
        if (async) {
            JsonStore.writeAsync(contractsFile, data);
        } else {
            JsonStore.writeNow(contractsFile, data);
        }
        // Cleared straight away, even while an async write may still be pending.
        dirty = false;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static boolean hasCompleted(UUID player, String contractId) {
        Set<UUID> set = COMPLETIONS.get(contractId);
        return set != null && set.contains(player);
    }

    /**
     * The checks run in order: the contract is active, not already done, its tier is allowed,
     * every item id resolves, and the pristine counts suffice. No items are taken until all of
     * them pass.
     */
    public static boolean fulfillContract(ServerPlayer player, String contractId) {
        if (player == null || contractId == null) {
            return false;
        }

        ContractPool.Contract target = null;
        for (ContractPool.Contract c : ACTIVE) {
            if (c.id().equals(contractId)) {
                target = c;
                break;
            }
        }
        if (target == null) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.contracts.not_found")
                    .withStyle(ChatFormatting.RED));
            // Resends the current list so the player's view is replaced by the active contracts.
            syncPlayer(player);
            return false;
        }
        if (hasCompleted(player.getUUID(), target.id())) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.contracts.already")
                    .withStyle(ChatFormatting.YELLOW));
            return false;
        }
        // Tiers 2 and 3 need the corporate relations research.
        if (target.tier() > 1 && !ResearchManager.hasCorporateRelations(player.getUUID())) {
            player.sendOverlayMessage(Component.translatable("message.blockbyte.contracts.needs_research",
                    target.tier()).withStyle(ChatFormatting.RED));
            return false;
        }

        Map<Item, Integer> needed = new LinkedHashMap<>();
        for (ContractPool.Requirement req : target.requirements()) {
            Identifier id = Identifier.tryParse(req.itemId());
            Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
            // An unresolvable item id returns false without any message to the player.
            if (item.isEmpty()) {
                return false;
            }
            // Duplicate items are summed, e.g. coal 8 and coal 4 become 12, so the check and the
            // removal use the total.
            needed.merge(item.get(), req.count(), Integer::sum);
        }
        for (Map.Entry<Item, Integer> e : needed.entrySet()) {
            int have = InventoryUtil.countPristine(player, e.getKey());
            if (have < e.getValue()) {
                player.sendOverlayMessage(Component.translatable("message.blockbyte.contracts.missing",
                        e.getValue(), e.getKey().getName(e.getKey().getDefaultInstance()), have)
                        .withStyle(ChatFormatting.RED));
                return false;
            }
        }

        // Removal runs only after every count check has passed, so a shortfall leaves the
        // inventory untouched.
        for (Map.Entry<Item, Integer> e : needed.entrySet()) {
            InventoryUtil.removePristine(player, e.getKey(), e.getValue());
        }
        BlockByteBank.addCash(player.getUUID(), target.rewardCents());
        ResearchManager.addXp(player, target.rewardXp(),
                Component.translatable("contract.blockbyte.company." + target.templateId()));
        // The completion is recorded after payment, and the set is created on first use.
        COMPLETIONS.computeIfAbsent(target.id(), k -> ConcurrentHashMap.newKeySet()).add(player.getUUID());
        StatsManager.addContract(player.getUUID());
        dirty = true;

        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 0.8f, 1.2f);
        player.sendSystemMessage(Component.translatable("message.blockbyte.contracts.done",
                Component.translatable("contract.blockbyte.company." + target.templateId()),
                Component.translatable("contract.blockbyte." + target.templateId() + ".title"),
                Fmt.bce(target.rewardCents()), target.rewardXp())
                .withStyle(ChatFormatting.GREEN));
        // Both the bank and the contract views are resent so the client shows the new balance and
        // the completed flag.
        BlockByteBank.syncPlayer(player);
        syncPlayer(player);
        return true;
    }

    /**
     * Builds a per-player snapshot of the active contracts, with that player's completed flag and
     * the rotation day.
     */
    public static void syncPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        List<SyncContractsPayload.ContractEntry> entries = new ArrayList<>();
        for (ContractPool.Contract c : ACTIVE) {
            List<SyncContractsPayload.RequirementEntry> reqs = new ArrayList<>();
            for (ContractPool.Requirement r : c.requirements()) {
                reqs.add(new SyncContractsPayload.RequirementEntry(r.itemId(), r.count()));
            }
            entries.add(new SyncContractsPayload.ContractEntry(
                    c.id(), c.templateId(), c.company(), reqs, c.rewardCents(),
                    c.rewardXp(), c.tier(), hasCompleted(player.getUUID(), c.id())));
        }
        Services.platform().sendToPlayer(player, new SyncContractsPayload(entries, rotationDay));
    }
}
