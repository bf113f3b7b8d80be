/*
 * Routes server lifecycle, player and tick events to the mod's static services, and forwards
 * registration calls to the block, item, menu, command and component registries. A running flag is
 * set at the end of onServerStarted and cleared in onServerStopping. The stopping, world save,
 * join, tick and heist-leave paths check it, so they do nothing before services have loaded or
 * after the final flush. resetAll runs both before loading and after the server stops. saveAll
 * writes synchronously at shutdown and asynchronously on world saves, and onServerTick fans work
 * out at 1, 2, 30 and 60 second cadences from one tick counter.
 */
package com.solreno.blockbyte;

import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.commands.BlockByteCommand;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BbyScale;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.BlockFinds;
import com.solreno.blockbyte.economy.ContractManager;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.economy.NewsFeed;
import com.solreno.blockbyte.economy.PayService;
import com.solreno.blockbyte.economy.SellOrders;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.menu.BlockByteMenus;
import com.solreno.blockbyte.network.CoopService;
import com.solreno.blockbyte.network.HeistService;
import com.solreno.blockbyte.network.MarketSync;
import com.solreno.blockbyte.network.MiningNetworkRegistry;
import com.solreno.blockbyte.network.MiningPools;
import com.solreno.blockbyte.network.MiningTeamManager;
import com.solreno.blockbyte.network.NetworkPing;
import com.solreno.blockbyte.network.TerminalSessions;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.registry.BlockByteComponents;
import com.solreno.blockbyte.util.JsonStore;
import com.solreno.blockbyte.world.DataValidator;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main server-side coordinator. Owns service lifecycle, autosave cadence, and
 * world join sync.
 */
public final class BlockByte {
    /**
     * Namespace used by id(), the per-world data folder name and the recipe filter in
     * unlockRecipes.
     */
    public static final String MOD_ID = "blockbyte";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private BlockByte() {}

    /**
     * Builds an identifier in this mod's namespace, e.g. id("guide") gives blockbyte:guide.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Only loads the config; blocks, items and the rest are registered through the separate
     * register methods below.
     */
    public static void init() {
        BlockByteConfig.load();
    }

    public static void registerSounds() {
        BlockByteComponents.registerSounds();
    }

    public static void registerComponents() {
        BlockByteComponents.registerComponents();
    }

    public static void registerBlocks() {
        BlockByteBlocks.registerBlocks();
    }

    /**
     * Block items come first and read the static block fields, so registerBlocks must already have
     * run or List.of in registerBlockItems throws on a null field.
     */
    public static void registerItems() {
        BlockByteBlocks.registerBlockItems();
        BlockByteItems.register();
    }

    public static void registerBlockEntities() {
        BlockByteBlocks.registerBlockEntities();
    }

    public static void registerMenus() {
        BlockByteMenus.register();
    }

    public static void registerCreativeTabs() {
        BlockByteItems.registerTab();
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        BlockByteCommand.register(dispatcher);
    }

    /**
     * Checked by the stopping, world save, join, leave and tick handlers so they only touch
     * services after loading has finished.
     */
    private static boolean running = false;

    /**
     * Clears the listed services' in-memory state and restarts the tick counter, so the cadence
     * checks in onServerTick start fresh each world session.
     */
    private static void resetAll() {
        BlockByteBank.reset();
        MarketSimulation.reset();
        MiningTeamManager.reset();
        ResearchManager.reset();
        ContractManager.reset();
        TerminalSessions.reset();
        MarketSync.reset();
        StatsManager.reset();
        NewsFeed.reset();
        BlockFinds.reset();
        PayService.reset();
        CoopService.reset();
        NetworkPing.reset();
        HeistService.reset();
        MiningNetworkRegistry.reset();
        tickCounter = 0;
    }

    public static void onServerStarted(MinecraftServer server) {
        resetAll(); // guarantee no state leaks in from a previous world session
        // Per-world data lives in the world root under a blockbyte folder; a failure to create it
        // is only logged and startup continues.
        Path modDir = server.getWorldPath(LevelResource.ROOT).resolve(MOD_ID);
        try {
            Files.createDirectories(modDir);
        } catch (IOException e) {
            LOGGER.error("[BlockByte] Could not create {}", modDir, e);
        }
        // migrate stored world data before the services load it
        BbyScale.migrateWorld(modDir);
        BlockByteBank.init(server, modDir);
        MarketSimulation.init(server, modDir);
        MiningTeamManager.init(server, modDir);
        ResearchManager.init(server, modDir);
        ContractManager.init(server, modDir);
        StatsManager.init(server, modDir);
        HeistService.init(modDir);
        // Set before validation runs; if any init above throws, running stays false and the
        // guarded handlers stay inert.
        running = true;
        DataValidator.validate(server);
    }

    public static void onServerStopping(MinecraftServer server) {
        // Skips the save when startup never completed, so nothing is written from services that
        // did not finish loading.
        if (!running) return;
        HeistService.endAll(server); // end running heists before flushing saves
        // Synchronous saves followed by JsonStore.flush, so all writes are issued before running
        // is cleared.
        saveAll(false);
        JsonStore.flush();
        running = false;
    }

    public static void onServerStopped(MinecraftServer server) {
        resetAll(); // drop every reference to the just-closed server
    }

    public static void onWorldSave(MinecraftServer server) {
        // World saves take the async path; shutdown uses the sync path in onServerStopping.
        if (running) saveAll(true);
    }

    /**
     * Persists the seven loaded services, passing the async flag through to each save call.
     */
    private static void saveAll(boolean async) {
        BlockByteBank.save(async);
        MarketSimulation.save(async);
        MiningTeamManager.save(async);
        ResearchManager.save(async);
        ContractManager.save(async);
        StatsManager.save(async);
        HeistService.save(async);
    }

    public static void onPlayerJoin(ServerPlayer player) {
        // When not running, the whole join path is skipped, including recipe unlocks and the
        // first-join guide.
        if (!running) return;
        StatsManager.onJoin(player);
        BlockByteBank.syncPlayer(player);
        ResearchManager.syncPlayer(player);
        ContractManager.syncPlayer(player);
        SellOrders.sync(player, false, "", 0L);
        HeistService.onJoin(player);
        unlockRecipes(player);
        // The entity tag records that the guide was handed out, so each player gets it once; it is
        // added before giving, and a full inventory drops the book at the player instead.
        if (!player.entityTags().contains("blockbyte_received_guide")) {
            player.addTag("blockbyte_received_guide");
            ItemStack guide = new ItemStack(BlockByteItems.GUIDE_BOOK);
            if (!player.getInventory().add(guide)) {
                player.drop(guide, false, Prediction.SERVER_ONLY);
            }
            player.sendOverlayMessage(Component.translatable("message.blockbyte.welcome").withStyle(ChatFormatting.YELLOW));
        }
    }

    /**
     * Unlocks every registered, non-special {@code blockbyte} recipe the
     * player does not have yet. Recipe identities come from the actual server
     * {@code RecipeManager}, so any recipe added later is covered automatically.
     */
    private static void unlockRecipes(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        RecipeManager manager = server.getRecipeManager();
        ServerRecipeBook book = player.getRecipeBook();
        List<ClientboundRecipeBookAddPacket.Entry> entries = new ArrayList<>();
        for (RecipeHolder<?> h : manager.getRecipes()) {
            if (!MOD_ID.equals(h.id().identifier().getNamespace())) continue;
            // Special recipes and ones already in the book are skipped, so a rejoin adds nothing
            // and fires no unlock trigger again.
            if (h.value().isSpecial() || book.contains(h.id())) continue;
            book.add(h.id());
            // A recipe can list several displays; each one becomes an entry for the single packet
            // sent below.
            manager.listDisplaysForRecipe(h.id(),
                    d -> entries.add(new ClientboundRecipeBookAddPacket.Entry(d, false, true)));
            CriteriaTriggers.RECIPE_UNLOCKED.trigger(player, h);
        }
        // one add-packet carries every newly unlocked recipe
        if (!entries.isEmpty()) {
            player.connection.send(new ClientboundRecipeBookAddPacket(entries, false));
        }
    }

    public static void onPlayerLeave(ServerPlayer player) {
        // The terminal session is removed even when not running, so no session is left for a
        // departed player; heist handling needs loaded state and is guarded.
        TerminalSessions.remove(player.getUUID());
        if (running) HeistService.onLeave(player.level().getServer(), player);
    }

    /**
     * Ticks since the last resetAll; onServerTick derives cadences by modulo, e.g. tick 1200 hits
     * the 20, 40, 600 and 1200 branches in the same tick.
     */
    private static long tickCounter = 0;

    public static void onServerTick(MinecraftServer server) {
        if (!running) return;
        tickCounter++;
        // Ping and heist logic run every tick; everything below is throttled by the counter.
        NetworkPing.tick(server);
        HeistService.tick(server);
        // 1 second sync: players with an open terminal session or a pending sync
        if (tickCounter % 20 == 0) {
            BlockByteBank.tickNetwork();
            MarketSync.tick(server);
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (TerminalSessions.hasSession(p.getUUID())
                        || BlockByteBank.pendingSyncs().contains(p.getUUID())) {
                    BlockByteBank.syncPlayer(p);
                }
            }
            // any flagged player who has logged out can never sync — drop them
            for (UUID id : new ArrayList<>(BlockByteBank.pendingSyncs())) {
                if (server.getPlayerList().getPlayer(id) == null) {
                    BlockByteBank.pendingSyncs().remove(id);
                }
            }
        }

        // 2 second inventory scan for all players
        if (tickCounter % 40 == 0) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                StatsManager.scanInventory(p);
            }
        }

        // 30 second market, sell-order and contract tick
        if (tickCounter % 600 == 0) {
            MarketSimulation.tick(server);
            SellOrders.tick(server);
            ContractManager.tick(server);
        }

        // 60 second pool refresh and saves
        if (tickCounter % 1200 == 0) {
            MiningPools.tick();
            // Most services are saved only when dirty; HeistService is saved on every 60 second
            // pass regardless.
            if (StatsManager.isDirty()) StatsManager.save(true);
            if (BlockByteBank.isDirty()) BlockByteBank.save(true);
            if (MarketSimulation.isDirty()) MarketSimulation.save(true);
            if (ResearchManager.isDirty()) ResearchManager.save(true);
            if (ContractManager.isDirty()) ContractManager.save(true);
            if (MiningTeamManager.isDirty()) MiningTeamManager.save(true);
            HeistService.save(true);
        }
    }
}
