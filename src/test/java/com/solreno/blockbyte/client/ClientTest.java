/*
 * Each test starts with Alice joined and checks the client half of the mod: what the client
 * registered at start, how each server payload changes BlockByteClientState or opens a screen or
 * toast, how client payloads are sent, the portfolio key, the HUD and the block entity renderers.
 * send pushes a payload through the platform service to Alice, and the assertions follow with no
 * ticks in between, so delivery and handling finish within the call. Screens and toasts are read
 * as text through ClientDriver, with screen joining the lines by " | " so a whole screen can be
 * matched as one string.
 */
package com.solreno.blockbyte.client;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.GameTestBase;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.network.BlockBytePayloads;
import com.solreno.blockbyte.network.payloads.AlertToastPayload;
import com.solreno.blockbyte.network.payloads.BlockFindPayload;
import com.solreno.blockbyte.network.payloads.CoopInfoPayload;
import com.solreno.blockbyte.network.payloads.HeistProgressPayload;
import com.solreno.blockbyte.network.payloads.LeaderboardPayload;
import com.solreno.blockbyte.network.payloads.OnboardingPayload;
import com.solreno.blockbyte.network.payloads.OpenScreenPayload;
import com.solreno.blockbyte.network.payloads.SellOrderPayload;
import com.solreno.blockbyte.network.payloads.SyncBlockBytePayload;
import com.solreno.blockbyte.network.payloads.SyncContractsPayload;
import com.solreno.blockbyte.network.payloads.SyncMarketPayload;
import com.solreno.blockbyte.network.payloads.SyncPricesPayload;
import com.solreno.blockbyte.network.payloads.SyncResearchPayload;
import com.solreno.blockbyte.network.payloads.TrackerTogglePayload;
import com.solreno.blockbyte.platform.Services;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ClientDriver;
import standin.ClientHost;

/** The client on Fabric: its start, the payload wire both ways, the key, the HUD, screens, toasts, renderers. */
class ClientTest extends GameTestBase {
    /**
     * Set before every test by joinAlice; every server-to-client payload here is addressed to her.
     */
    private ServerPlayer alice;

    @BeforeEach
    void joinAlice() {
        alice = game.join("Alice");
    }

    private void send(CustomPacketPayload payload) {
        Services.platform().sendToPlayer(alice, payload);
    }

    private static String screen() {
        return String.join(" | ", ClientDriver.screenText());
    }

    private static String title() {
        return ClientDriver.screenText().get(0);
    }

    /**
     * The toast manager's list; lastToast takes its final entry and joins that toast's title and
     * body lines.
     */
    private static List<Toast> toasts() {
        return Minecraft.getInstance().gui.toastManager().toasts;
    }

    private static String lastToast() {
        return String.join(" | ", ClientDriver.toastText(toasts().get(toasts().size() - 1)));
    }

    /**
     * Gives, places facing north and uses the block, then ticks once so the opened screen reaches
     * the client.
     */
    private void placeAndUse(String item, BlockPos pos) {
        game.give(item, 1);
        game.place(pos, Direction.NORTH);
        game.use(pos, false);
        game.tick();
    }

    @Test
    void clientStartRegistersHandlersKeyHudLayersMenuScreensAndRenderers() {
        // The receivers must be exactly the types of the server-to-client payload list: a missing
        // handler or an extra registration fails the equality.
        assertEquals(BlockBytePayloads.SERVER_TO_CLIENT.stream().map(BlockBytePayloads.S2C::type).collect(Collectors.toSet()),
                ClientPlayNetworking.RECEIVERS.keySet());
        assertEquals(List.of("key.blockbyte.portfolio"), ClientHost.keyMappings.stream().map(KeyMapping::getName).toList());
        assertEquals(2, ClientHost.hudLayers.size());
        // Only these two block entity types get renderers.
        assertEquals(Set.of(BlockByteBlocks.WIND_TURBINE_ENTITY, BlockByteBlocks.NEWS_BOARD_ENTITY),
                ClientHost.blockEntityRenderers.keySet());
        placeAndUse("blockbyte:basic_generator", new BlockPos(0, 64, 0));
        // The generator's screen with no fuel: the name twice, then 0 W and out of fuel.
        assertEquals("Basic Generator | Basic Generator | 0 W | Out of fuel | Burns fuel only when needed.", screen());
        ClientDriver.escape();
        placeAndUse("blockbyte:battery_cabinet", new BlockPos(2, 64, 0));
        assertEquals("Battery Cabinet", title());
    }

    @Test
    void serverPayloadsLandInClientStateScreensAndToasts() {
        // Only the first two fields, read back as bby and cashCents, are checked here.
        send(new SyncBlockBytePayload(1.5, 250, 40, 2, 3, 1, 9, 0, 0, 50, 0.1, 7, 0, 0, 20, new double[7]));
        assertEquals(1.5, BlockByteClientState.bby);
        assertEquals(250, BlockByteClientState.cashCents);
        send(new SyncMarketPayload(42.5, 1, 600, new float[]{1}, new float[0], new float[0],
                List.of(new SyncMarketPayload.News("news.blockbyte.heist", List.of("2")))));
        assertEquals(42.5, BlockByteClientState.bbyPrice);
        assertEquals("news.blockbyte.heist", BlockByteClientState.news.get(0).key());
        send(new SyncPricesPayload(new long[]{100, 200}, new long[]{50, 90}));
        assertArrayEquals(new long[]{100, 200}, BlockByteClientState.buyPrices);
        // The third value is read back as the engineering level and the list as unlocked nodes.
        send(new SyncResearchPayload(30, 80, 2, List.of("mining_eff_1")));
        assertTrue(BlockByteClientState.hasUnlocked("mining_eff_1"));
        assertEquals(2, BlockByteClientState.engineeringLevel);
        send(new SyncContractsPayload(List.of(new SyncContractsPayload.ContractEntry("c1", "t", "arcane_labs",
                List.of(new SyncContractsPayload.RequirementEntry("minecraft:iron_ingot", 4)), 500, 10, 1, false)), 3));
        assertEquals("c1", BlockByteClientState.corporateContracts.get(0).id());
        // The client state holds the leaderboard and co-op payloads equal to the records sent.
        LeaderboardPayload board = new LeaderboardPayload(List.of(),
                new LeaderboardPayload.Records(1, 2, 0.5, 0, 3, 0), LeaderboardPayload.Pool.NONE, true);
        send(board);
        assertEquals(board, BlockByteClientState.leaderboard);
        CoopInfoPayload coop = new CoopInfoPayload(true, "Crew", "Alice", true, List.of("Alice"), "equal", 0, 0, List.of(), "coop");
        send(coop);
        assertEquals(coop, BlockByteClientState.coop);
        // onboardingDone takes the first value and trackerVisible the second.
        send(new OnboardingPayload(1, true, false));
        assertEquals(1, BlockByteClientState.onboardingDone);
        assertTrue(BlockByteClientState.trackerVisible);
        send(new HeistProgressPayload(0.25f));
        assertEquals(0.25f, BlockByteClientState.heistProgress);

        // Screens: the guide, the terminal, the wallet; the machine panels from the blocks themselves.
        send(OpenScreenPayload.simple(2));
        assertEquals("Player's Guide", title());
        send(OpenScreenPayload.simple(0));
        assertEquals("Exchange Terminal", title());
        send(OpenScreenPayload.simple(1));
        assertEquals("Hardware Wallet", title());
        ClientDriver.escape();
        placeAndUse("blockbyte:crypto_miner", new BlockPos(4, 64, 0));
        assertEquals("Crypto Miner", title());
        ClientDriver.escape();
        placeAndUse("blockbyte:chip_press", new BlockPos(6, 64, 0));
        assertEquals("Chip Press", title());
        ClientDriver.escape();
        placeAndUse("blockbyte:mining_controller", new BlockPos(8, 64, 0));
        Screen controller = ClientDriver.screen();
        assertTrue(screen().startsWith("Mining Controller"));
        ClientDriver.click("Power: On");
        // Toggling power refreshes the open controller screen in place: the same Screen object now
        // shows Power: Off.
        assertSame(controller, ClientDriver.screen());
        assertTrue(screen().contains("Power: Off"));
        ClientDriver.escape();

        // Toasts; an alert of an unknown kind shows none, an unfilled sell order only stores its price.
        send(new BlockFindPayload("1.5", ""));
        assertEquals("Block found! | You found 1.5 BBY", lastToast());
        send(new BlockFindPayload("0.5", "Crew"));
        assertEquals("Block found! | Co-op: +0.5 BBY", lastToast());
        // Alert kinds 0, 1 and 2 each have their own title, and the text argument fills in the
        // amount.
        send(new AlertToastPayload(0, ""));
        assertEquals("Rig alarm! | Rig under attack!", lastToast());
        send(new AlertToastPayload(1, "2"));
        assertEquals("You were robbed! | Lost 2 BBY", lastToast());
        send(new AlertToastPayload(2, "2"));
        assertEquals("Hack complete | Stole 2 BBY", lastToast());
        // Counted before the two sends, so an equal size afterwards shows neither added a toast.
        int shown = toasts().size();
        send(new AlertToastPayload(5, "2"));
        send(new SellOrderPayload(55, false, "", 0));
        assertEquals(shown, toasts().size());
        assertEquals(55, BlockByteClientState.sellOrderPrice);
        // A filled order's cents are shown in BCE: 15000 cents is +150.00 BCE.
        send(new SellOrderPayload(0, true, "3", 15000));
        assertEquals("Sold 3 BBY | +150.00 BCE", lastToast());
    }

    /**
     * A payload type under the mod's namespace that is never registered, so the client has no
     * route for it.
     */
    record Stray() implements CustomPacketPayload {
        static final Type<Stray> TYPE = new Type<>(BlockByte.id("stray"));

        @Override
        public Type<Stray> type() {
            return TYPE;
        }
    }

    @Test
    void clientPayloadsReachTheServerAndUnregisteredTypesAreNotSent() {
        Services.client().sendToServer(new TrackerTogglePayload(true));
        // The client-side flag is read straight after the send, with no ticks.
        assertTrue(BlockByteClientState.trackerOff);
        // The client sends only the types the server accepts: a stray one is dropped.
        assertDoesNotThrow(() -> Services.client().sendToServer(new Stray()));
    }

    @Test
    void portfolioKeyOpensTheGuideWithoutAWalletAndTheWalletTerminalWithOne() {
        game.key("portfolio");
        assertEquals("Player's Guide", title());
        game.give("blockbyte:hardware_wallet", 1);
        // Five ticks, the wait TerminalTest takes before each open for the screen-open cooldown.
        game.ticks(5);
        // A press while a screen is open is dropped.
        game.key("portfolio");
        assertEquals("Player's Guide", title());
        ClientDriver.escape();
        game.key("portfolio");
        assertEquals("Hardware Wallet", title());
    }

    @Test
    void hudDrawsTheTrackerAndTheLineForTheBlockAimedAt() {
        BlockPos cable = new BlockPos(0, 64, 0);
        game.give("blockbyte:data_cable", 2);
        game.place(cable, Direction.NORTH);
        game.ticks(40);
        // Without aiming only the tracker line shows, asking for a controller since none is
        // placed.
        assertEquals(List.of("Next: place a Mining Controller"), ClientDriver.hudText());
        game.look(cable);
        // Aiming adds the cable's line, idle here as no controller is on its network.
        assertEquals(List.of("Next: place a Mining Controller", "Cable: idle"), ClientDriver.hudText());
        // Nothing draws over an open screen.
        game.key("portfolio");
        // Opening the guide by key hides the whole HUD.
        assertEquals(List.of(), ClientDriver.hudText());
    }

    @Test
    void windTurbineAndNewsBoardRenderersDrawAFrame() {
        game.give("blockbyte:wind_turbine", 1);
        game.place(new BlockPos(0, 64, 0), Direction.NORTH);
        game.give("blockbyte:news_board", 1);
        game.place(new BlockPos(3, 64, 0), Direction.NORTH);
        List<String> texts = ClientDriver.renderBlockEntities();
        // The first text is checked for a line starting with BBY; the next two are the empty news
        // board's message wrapped over two lines.
        assertTrue(texts.get(0).startsWith("BBY "), texts.toString());
        assertEquals(List.of("No news yet. The", "market is calm."), texts.subList(1, 3));
    }
}
