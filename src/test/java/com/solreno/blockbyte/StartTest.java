/*
 * Covers the mod's life cycle on a driven server: registry contents, world start with data
 * migration, and first join. It also covers the fixed tick cadence of the server tasks, saving and
 * restart, store files that failed to load, and advancements. restart stops the running game and
 * builds a new one on a given world folder, so every store reloads from disk. JsonStore.flush is
 * called before files are read, so queued writes are on disk. logOf captures standard error around
 * an action, and ours counts registry entries in the mod's namespace.
 */
package com.solreno.blockbyte;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.client.BlockByteClientState;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.ContractManager;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.economy.NewsFeed;
import com.solreno.blockbyte.economy.SellOrders;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.network.MiningPools;
import com.solreno.blockbyte.network.MiningTeamManager;
import com.solreno.blockbyte.network.payloads.SyncContractsPayload;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.JsonStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

import standin.Game;

/** The start of the mod on Fabric: registration, server start, joins, the tick cadence, save, stop and restart. */
class StartTest extends GameTestBase {
    /**
     * The first-join greeting; the tests expect it only on a fresh world.
     */
    static final String WELCOME = "Welcome! A guide book has been added to your inventory.";

    @Test
    void registrationFillsEveryRegistry() {
        // 15 blocks each have a block item with the same id, checked in the loop below; with 35
        // other items, the item registry holds 50 of ours.
        assertEquals(15, ours(BuiltInRegistries.BLOCK));
        assertEquals(15 + 35, ours(BuiltInRegistries.ITEM));
        for (Block block : BuiltInRegistries.BLOCK) {
            if (mod(BuiltInRegistries.BLOCK.getKey(block))) {
                assertEquals(BuiltInRegistries.BLOCK.getKey(block), BuiltInRegistries.ITEM.getKey(block.asItem()));
            }
        }
        // Nine block entity types; the crypto miner type must also accept the tier 4 miner block.
        assertEquals(9, ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertTrue(BlockByteBlocks.CRYPTO_MINER_ENTITY.isValid(BlockByteBlocks.MINER_TIER_4.defaultBlockState()));
        assertEquals(2, ours(BuiltInRegistries.MENU));
        assertEquals(1, ours(BuiltInRegistries.DATA_COMPONENT_TYPE));
        assertEquals(1, ours(BuiltInRegistries.SOUND_EVENT));
        assertEquals(1, ours(BuiltInRegistries.CREATIVE_MODE_TAB));
        List<String> tab = BlockByteItems.BLOCKBYTE_TAB.getDisplayItems().stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList();
        // The tab shows 49 items, starting with the guide book and ending with the news board.
        assertEquals(49, tab.size());
        assertEquals("blockbyte:guide_book", tab.get(0));
        assertEquals("blockbyte:news_board", tab.get(48));
    }

    @Test
    void serverStartMigratesAnOldWorldAndLoadsEveryService() throws Exception {
        // Alice joins first so that her UUID can go into the old balances file.
        UUID alice = game.join("Alice").getUUID();
        Path old = saves.resolve("old");
        Files.createDirectories(old.resolve("blockbyte"));
        // An old store with BBY as the string "1.5", 700 cash cents, and no scale marker.
        Files.writeString(old.resolve("blockbyte/balances.json"), "{\"" + alice + "\":{\"bby\":\"1.5\",\"cashCents\":700}}");
        String log = logOf(() -> restart(old));
        assertTrue(log.contains("Data check passed: 40 recipes and all block loot tables loaded"), log);
        // Start scales old BBY by 1000 to six decimals, so 1.5 becomes 1500.000000. Cash stays at
        // 700, and bby_scale.json records that the migration ran.
        assertEquals(new BigDecimal("1500.000000"), BlockByteBank.getBby(alice));
        assertEquals(700, BlockByteBank.getCash(alice));
        assertTrue(Files.exists(old.resolve("blockbyte/bby_scale.json")));
        assertFalse(MarketSimulation.getCandles(MarketSimulation.Resolution.HOUR).isEmpty());
        // A folder that cannot be made is logged; the start goes on.
        Files.createDirectories(saves.resolve("blocked"));
        // A plain file named blockbyte occupies the data folder's path, so creating the folder
        // fails. The start logs this and still greets the next first join.
        Files.writeString(saves.resolve("blocked/blockbyte"), "");
        log = logOf(() -> restart(saves.resolve("blocked")));
        assertTrue(log.contains("Could not create"), log);
        assertEquals(List.of(WELCOME), shown(game.join("Alice")));
    }

    @Test
    void firstJoinSyncsUnlocksTheRecipesAndGivesTheGuideOnce() {
        ServerPlayer alice = game.join("Alice");
        // The join synced the server's current price to the client.
        assertEquals(MarketSimulation.getCurrentPrice(), BlockByteClientState.bbyPrice);
        ClientboundRecipeBookAddPacket unlocked = (ClientboundRecipeBookAddPacket) alice.connection.sent.stream()
                .filter(p -> p instanceof ClientboundRecipeBookAddPacket).findFirst().orElseThrow();
        // The recipe book packet unlocks all 40 recipes at once, the same count the start log
        // reports.
        assertEquals(40, unlocked.entries().size());
        assertEquals(1, guides(alice));
        assertEquals(List.of(WELCOME), shown(alice));

        game.leave("Alice");
        alice = game.join("Alice"); // with her tags kept (the stand-in keeps no inventory)
        // On the later join, neither a second guide nor the greeting arrives.
        assertEquals(0, guides(alice));
        assertEquals(List.of(), shown(alice));
    }

    @Test
    void serverTickRunsEachTaskOnItsCadence() {
        ServerPlayer alice = game.join("Alice");
        UUID id = alice.getUUID();
        BlockByteBank.addCash(id, 500);
        // Pending syncs go out every 20 ticks: after 19 ticks the client cash is still 0, and the
        // 20th tick brings 500.
        game.ticks(19);
        assertEquals(0, BlockByteClientState.cashCents);
        game.tick();
        assertEquals(500, BlockByteClientState.cashCents); // 1 s: pending syncs
        alice.getInventory().add(new ItemStack(BlockByteBlocks.MINING_CONTROLLER));
        // The inventory scan runs every 40 ticks; 20 more ticks reach tick 40, where the scan sees
        // the controller and completes one onboarding step.
        game.ticks(20);
        assertEquals(1, BlockByteClientState.onboardingDone); // 2 s: inventory scan

        BlockByteBank.addBby(id, new BigDecimal("2"));
        double price = MarketSimulation.getCurrentPrice();
        // The order at 1.1 times the price sits below the forced price of 1.3 times, so it can
        // fill at the next market task.
        SellOrders.set(alice, price * 1.1);
        MarketSimulation.setPriceForTest(price * 1.3);
        double set = MarketSimulation.getCurrentPrice();
        game.command("/bby admin event bull_run 1");
        alice.level().setDayTime(24000);
        MiningTeamManager.createTeam(id, "Rig");
        MiningPools.contribute(id, 1, 10);
        // 559 more ticks reach tick 599, one short of the 30 s task, so BBY, price and contract
        // ids are still unchanged.
        game.ticks(600 - 40 - 1);
        assertEquals(new BigDecimal("2.000000"), BlockByteBank.getBby(id));
        assertEquals(set, MarketSimulation.getCurrentPrice());
        assertTrue(BlockByteClientState.corporateContracts.get(0).id().endsWith("_0"));
        game.tick(); // 30 s: market, sell orders, contracts
        // At tick 600 the sell order sold all 2 BBY, the price moved off the forced value, and the
        // contracts were renewed with ids ending in "_1".
        assertEquals(0, BlockByteBank.getBby(id).signum());
        assertNotEquals(set, MarketSimulation.getCurrentPrice());
        assertTrue(BlockByteClientState.corporateContracts.get(0).id().endsWith("_1"));

        // At tick 1199, flush writes whatever is queued, and balances.json must still be absent
        // because saving waits for the 60 s task.
        game.ticks(599);
        JsonStore.flush();
        assertFalse(Files.exists(saves.resolve("world/blockbyte/balances.json")));
        game.tick(); // 60 s: the event ends, pools pay out, changed data is saved
        assertEquals("news.blockbyte.stabilized", NewsFeed.items().get(0).key());
        // After tick 1200 the pool payout leaves 1.000000 BBY, and the saved file holds that
        // value.
        assertEquals(new BigDecimal("1.000000"), BlockByteBank.getBby(id));
        JsonStore.flush();
        assertTrue(read("balances.json").contains("\"1.000000\""));
    }

    @Test
    void saveStopAndRestartFindEverythingAsItWas() {
        ServerPlayer alice = game.join("Alice");
        UUID id = alice.getUUID();
        // Builds state in every store: cash, BBY, a team, mining stats, research, and a completed
        // tier-1 contract whose required items go into the inventory first.
        game.command("/bby admin give Alice 250");
        BlockByteBank.addBby(id, new BigDecimal("20"));
        MiningTeamManager.createTeam(id, "Rig");
        StatsManager.addMined(id, 3);
        ResearchManager.addXp(alice, 500, Component.literal("a test"));
        ResearchManager.unlockNode(alice, "mining_eff_1");
        SyncContractsPayload.ContractEntry contract = BlockByteClientState.corporateContracts.stream()
                .filter(c -> c.tier() == 1).findFirst().orElseThrow();
        for (SyncContractsPayload.RequirementEntry r : contract.requirements()) {
            alice.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(r.itemId())), r.count()));
        }
        assertTrue(ContractManager.fulfillContract(alice, contract.id()));
        // Bob robs Alice's rig while she is away.
        BlockByteConfig.get().heists.enabled = true;
        BlockByteConfig.get().heists.hackSeconds = 3;
        alice.level().setPvpAllowed(true);
        BlockPos rig = new BlockPos(0, 64, 0);
        game.give("blockbyte:mining_controller", 1);
        game.place(rig, Direction.NORTH);
        ((MiningControllerBlockEntity) alice.level().getBlockEntity(rig)).addRecentEarningsForTest(50);
        // Alice leaves, so the robbery happens while she is offline. Bob then uses the rig 25
        // times, 5 ticks apart, 125 ticks in all, which covers the 60 ticks of a 3-second hack.
        game.leave("Alice");
        game.join("Bob");
        game.give("blockbyte:hacking_device", 1);
        for (int i = 0; i < 25; i++) {
            game.use(rig, false);
            game.ticks(5);
        }
        // Values taken after the robbery are the reference that the restarted game must reproduce.
        BigDecimal bby = BlockByteBank.getBby(id);
        long cash = BlockByteBank.getCash(id);
        double price = MarketSimulation.getCurrentPrice();
        game.save();
        JsonStore.flush();
        // The failure message shows the file content.
        assertTrue(read("balances.json").contains("\"cashCents\": " + cash), read("balances.json"));

        // Restarts on the same world folder; every value must come back from disk, and Alice gets
        // the robbery toast when she joins.
        restart(saves.resolve("world"));
        assertEquals(bby, BlockByteBank.getBby(id));
        assertEquals(cash, BlockByteBank.getCash(id));
        assertEquals(price, MarketSimulation.getCurrentPrice());
        assertEquals("Rig", MiningTeamManager.getTeamForPlayer(id).name);
        assertEquals(3, StatsManager.get(id).bbyMined);
        assertTrue(ResearchManager.hasUnlocked(id, "mining_eff_1"));
        assertTrue(ContractManager.hasCompleted(id, contract.id()));
        game.join("Alice");
        List<String> report = game.report();
        assertTrue(report.contains("toast: You were robbed! | Lost 5.00 BBY"), report.toString());
    }

    @Test
    void storeFilesThatCannotBeReadAreNeverSavedOver() throws Exception {
        Path world = saves.resolve("broken");
        Files.createDirectories(world.resolve("blockbyte"));
        // Two store files that cannot be used: balances keyed by a string that is not a UUID, and
        // teams cut off mid-object. The scale file is already marked done, so no migration touches
        // them.
        String balances = "{\"not-a-uuid\":{\"bby\":\"5.000000\"}}", teams = "{\"ab12cd34\":{\"name\":";
        Files.writeString(world.resolve("blockbyte/balances.json"), balances);
        Files.writeString(world.resolve("blockbyte/teams.json"), teams);
        Files.writeString(world.resolve("blockbyte/bby_scale.json"), "{\"factor\":1000,\"state\":\"done\"}");
        restart(world);
        UUID alice = game.join("Alice").getUUID();
        // Both stores change after the failed load, then the stop saves.
        game.command("/bby admin give Alice 250");
        MiningTeamManager.createTeam(alice, "Rig");
        game.stop();
        game = null;
        JsonStore.flush();
        // Both files keep their original bytes, while network.json is still written.
        assertEquals(balances, Files.readString(world.resolve("blockbyte/balances.json")));
        assertEquals(teams, Files.readString(world.resolve("blockbyte/teams.json")));
        assertTrue(Files.exists(world.resolve("blockbyte/network.json")));
    }

    @Test
    void awardsGrantTheirAdvancement() {
        ServerPlayer alice = game.join("Alice");
        StatsManager.addMined(alice.getUUID(), 1);
        // Mining one BBY awards first_bby with its single criterion "done".
        assertEquals(java.util.Set.of("done"), alice.getAdvancements().awarded.get(BlockByte.id("first_bby")));
        // An offline player gets theirs on the next join; an unknown one is dropped.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes());
        StatsManager.addBlockFind(bob, 5);
        // An unknown advancement id is dropped: only block_find is awarded on Bob's join.
        StatsManager.award(bob, "no_such_advancement");
        ServerPlayer joined = game.join("Bob");
        assertEquals(List.of(BlockByte.id("block_find")), List.copyOf(joined.getAdvancements().awarded.keySet()));
    }

    private void restart(Path world) {
        // Stops the running game first, then builds a new Game on the folder, which reloads every
        // store from there.
        game.stop();
        game = new Game(world);
    }

    private String read(String file) {
        try {
            // Reads from the default world's store folder; an IOException is rethrown unchecked,
            // so callers need no throws clause.
            return Files.readString(saves.resolve("world/blockbyte").resolve(file));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static int guides(ServerPlayer player) {
        int n = 0;
        // Counts guide books across every slot, summing stack sizes.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(BlockByteItems.GUIDE_BOOK)) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    private static String logOf(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An autoflushing printer on a buffer replaces System.err. The finally block restores it
        // even if the action throws. Only standard error is captured.
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    private static boolean mod(Identifier id) {
        // The null check covers Registry.getKey returning null for a value not in the registry.
        return id != null && id.getNamespace().equals(BlockByte.MOD_ID);
    }

    private static <T> long ours(Registry<T> registry) {
        // Counts the entries in the mod's namespace by streaming the registry once.
        return StreamSupport.stream(registry.spliterator(), false).filter(v -> mod(registry.getKey(v))).count();
    }
}
