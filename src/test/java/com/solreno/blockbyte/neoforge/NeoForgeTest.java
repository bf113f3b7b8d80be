/*
 * Runs the mod under NeoForge and checks its behaviour through the inherited game harness: counts
 * of mod registry entries, payload handlers for each direction, commands, the market tick, saving
 * and restarting a world, client screens, HUD text and the JEI plugin, block-entity rendering and
 * a vanilla loot table. Each test drives the shared game object by joining a player, giving and
 * placing blocks, ticking or typing commands or keys. It then reads the result back through the
 * ClientDriver and Viewers helpers or the server's registries. The loader() override names
 * neoforge, and the payload test relies on that when it casts Game.loader() to NeoForgeHost.
 */
package com.solreno.blockbyte.neoforge;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.GameTestBase;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.network.BlockBytePayloads;
import com.solreno.blockbyte.util.Fmt;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;

import standin.ClientDriver;
import standin.Game;
import standin.NeoForgeHost;
import standin.Viewers;

/** The mod started by NeoForge: its @Mod classes, the mod-bus registration and the game-bus events. */
class NeoForgeTest extends GameTestBase {
    @Override
    protected String loader() {
        return "neoforge";
    }

    @Test
    void registrationFillsEveryRegistryAsOnFabric() {
        // These are the expected numbers of entries under the blockbyte namespace, per registry;
        // adding or removing any mod block, item, block entity, menu, data component, sound or
        // creative tab changes one of them.
        Map<Registry<?>, Integer> expected = Map.of(BuiltInRegistries.BLOCK, 15, BuiltInRegistries.ITEM, 50,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, 9, BuiltInRegistries.MENU, 2,
                BuiltInRegistries.DATA_COMPONENT_TYPE, 1, BuiltInRegistries.SOUND_EVENT, 1,
                BuiltInRegistries.CREATIVE_MODE_TAB, 1);
        // The registry key is the failure message, so a mismatch names the registry that was off.
        expected.forEach((registry, count) -> assertEquals(count, modEntries(registry), registry.key().toString()));
    }

    private static <T> int modEntries(Registry<T> registry) {
        // Walks the whole registry and keeps only ids in the blockbyte namespace, so vanilla
        // entries never count.
        return (int) StreamSupport.stream(registry.spliterator(), false)
                .filter(v -> "blockbyte".equals(registry.getKey(v).getNamespace())).count();
    }

    @Test
    void payloadsOfBothDirectionsCrossUnderVersionOne() {
        NeoForgeHost host = (NeoForgeHost) Game.loader();
        assertEquals("1", host.payloads.version);
        // Set equality means every declared payload type has a handler and there is no handler
        // without a declared type; the next assertion checks the same for client-to-server
        // payloads.
        assertEquals(BlockBytePayloads.SERVER_TO_CLIENT.stream().map(BlockBytePayloads.S2C::type).collect(Collectors.toSet()),
                host.payloads.clientHandlers.keySet());
        assertEquals(BlockBytePayloads.CLIENT_TO_SERVER.stream().map(BlockBytePayloads.C2S::type).collect(Collectors.toSet()),
                host.payloads.serverHandlers.keySet());
        game.join("Alice");
        // The portfolio key asks the server; with no wallet, its answer opens the guide.
        game.key("portfolio");
        assertEquals("Player's Guide", ClientDriver.screenText().get(0));
    }

    @Test
    void commandsRun() {
        ServerPlayer alice = game.join("Alice");
        // Covers the admin subcommand with arguments, the bare root command and the bby alias with
        // an unknown event name.
        game.command("/blockbyte admin give Alice 250");
        game.command("/blockbyte");
        game.command("/bby admin event nosuch");
        // containsAll ignores order and any other lines shown, so only these three replies are
        // pinned.
        assertTrue(shown(alice).containsAll(List.of("Gave 250 BCE to Alice.", "Cash: 250.00 BCE",
                "Unknown market event. Use normal, bull_run, market_crash, tech_shortage or energy_crisis.")));
    }

    @Test
    void joinTicksSaveStopAndRestart() {
        ServerPlayer alice = game.join("Alice");
        assertTrue(shown(alice).contains("Welcome! A guide book has been added to your inventory."));
        int revision = MarketSimulation.revision();
        game.ticks(600);
        assertTrue(MarketSimulation.revision() > revision, "one market step per 600 ticks");
        game.command("/blockbyte admin give Alice 250");
        // Saving must clear the bank's dirty flag, which shows the bank took part in the world
        // save.
        game.save();
        assertFalse(BlockByteBank.isDirty());
        // The world path is taken before stop so the new Game reopens the same save.
        Path world = game.server.getWorldPath(LevelResource.ROOT);
        game.stop();
        game = new Game(world);
        // The 250 BCE given before saving reads back as 25_000, so getCash counts hundredths of a
        // BCE: 250.00 × 100.
        assertEquals(25_000, BlockByteBank.getCash(game.join("Alice").getUUID()));
    }

    @Test
    void clientStartRegistersMenuScreensAndHudAndFindsTheJeiPlugin() {
        game.join("Alice");
        BlockPos pos = new BlockPos(2, 64, 0);
        game.give("blockbyte:basic_generator", 1);
        game.place(pos, Direction.NORTH);
        game.use(pos, false);
        game.tick();
        assertEquals("Basic Generator", ClientDriver.screenText().get(0));
        // The screen is closed first so the HUD is read while the player looks at the block.
        ClientDriver.escape();
        game.look(pos);
        // A newly placed generator has no fuel, so its HUD line shows the out-of-fuel state.
        assertEquals(List.of("Generator: out of fuel"), ClientDriver.hudText());
        // Only the start of the JEI report is checked, so categories after the first may change
        // without breaking this.
        assertTrue(Viewers.jei().startsWith("JEI 1 plugin(s): categories [blockbyte:chip_press"));
    }

    @Test
    void newsBoardRendersAndVanillaChestsGetTheSalvagePool() {
        game.join("Alice");
        game.give("blockbyte:news_board", 1);
        game.place(new BlockPos(0, 64, 0), Direction.SOUTH);
        game.ticks(41);
        // The board gives a price line and then wrapped news lines; joining them with " | " gives
        // one string to compare.
        assertEquals("BBY " + Fmt.price(MarketSimulation.getCurrentPrice()) + " BCE | No news yet. The | market is calm.",
                String.join(" | ", ClientDriver.renderBlockEntities()));
        assertEquals(1, game.server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.withDefaultNamespace("chests/simple_dungeon"))).pools.size());
    }
}
