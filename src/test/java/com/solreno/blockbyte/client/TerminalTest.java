/*
 * Each test opens the exchange terminal beside Alice and drives one tab through ClientDriver
 * clicks and typing, then checks bank balances, inventories, server-side managers and the messages
 * a player was shown. The helpers carry the waits the server enforces: open ticks five times
 * before using the terminal block, act ticks four times and renders a frame before clicking a
 * label, and send ticks four times before handing a payload straight to the server, past the
 * screen's greyed buttons and clamps. rigWithBlockFind gives Alice BBY to trade by forcing a block
 * find on a small powered rig. The acting player is switched with game.as, and coopTab pairs that
 * switch with opening the co-op tab.
 */
package com.solreno.blockbyte.client;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.GameTestBase;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.CoopMath;
import com.solreno.blockbyte.economy.InventoryUtil;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.economy.SellOrders;
import com.solreno.blockbyte.network.MiningTeamManager;
import com.solreno.blockbyte.network.TerminalSessions;
import com.solreno.blockbyte.network.payloads.ResearchActionPayload;
import com.solreno.blockbyte.network.payloads.SellShopItemPayload;
import com.solreno.blockbyte.network.payloads.SetSellOrderPayload;
import com.solreno.blockbyte.network.payloads.SyncContractsPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.StatsManager;

import java.math.BigDecimal;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ClientDriver;
import standin.Game;

/**
 * The exchange terminal: its ways in, each tab's action clicked and typed in its screen, the
 * session and the rate limit. Server checks the screen never lets through (greyed buttons, a
 * clamped draft) are sent as the screen's own payloads.
 */
class TerminalTest extends GameTestBase {
    /**
     * The terminal sits directly west of the controller, touching it.
     */
    private static final BlockPos CONTROLLER = new BlockPos(0, 64, 0), TERMINAL = new BlockPos(-1, 64, 0);
    private ServerPlayer alice;

    @BeforeEach
    void alice() {
        alice = game.join("Alice");
    }

    private void place(String item, BlockPos pos) {
        game.give(item, 1);
        game.place(pos, Direction.NORTH);
    }

    /** A controller, a miner and a solar panel; a forced block find gives Alice her first BBY. */
    private void rigWithBlockFind() {
        place("blockbyte:mining_controller", CONTROLLER);
        place("blockbyte:crypto_miner", new BlockPos(1, 64, 0));
        place("blockbyte:solar_panel", new BlockPos(0, 65, 0));
        // The admin command forces a block find for Alice; 40 ticks let it land before her balance
        // is read.
        game.command("/blockbyte admin blockfind Alice");
        game.ticks(40);
    }

    /** Opens the terminal block after the screen-open cooldown. */
    private void open() {
        game.ticks(5);
        game.use(TERMINAL, false);
    }

    /** Clicks after the trade cooldown and a frame, as a player does. */
    private void act(String label) {
        game.ticks(4);
        // Reading the screen text renders a frame, so the click lands on the buttons as currently
        // drawn.
        ClientDriver.screenText();
        ClientDriver.click(label);
    }

    private void typeInto(String box, String text) {
        ClientDriver.click(box);
        ClientDriver.type(text);
    }

    /** The catalog's checkout button, labelled "Buy" like the mode button beside the search box. */
    private void checkout() {
        game.ticks(4);
        // Clicking by label could hit the mode button, also labelled Buy, so the checkout button
        // is clicked by position.
        ClientDriver.clickAt(419, 262);
    }

    private void send(CustomPacketPayload payload) {
        game.ticks(4);
        // Goes around the screen, which is how server checks the screen would block are reached.
        Services.client().sendToServer(payload);
    }

    private String screen() {
        return String.join(" | ", ClientDriver.screenText());
    }

    private static void assertShown(ServerPlayer p, String start) {
        // A prefix match, since most messages end in amounts; the failure message is built lazily
        // and lists everything the player was shown.
        assertTrue(shown(p).stream().anyMatch(m -> m.startsWith(start)), () -> start + " not in " + shown(p));
    }

    private long cash(ServerPlayer p) {
        // In cents: 15_00 is 15.00 BCE.
        return BlockByteBank.getCash(p.getUUID());
    }

    @Test
    void waysInAndClosing() {
        place("blockbyte:mining_controller", CONTROLLER);
        game.use(CONTROLLER, false);
        // click returns false for a greyed button, and the controller screen stays open.
        assertFalse(ClientDriver.click("Terminal")); // greyed out: no terminal on the network
        assertTrue(screen().startsWith("Mining Controller"));
        ClientDriver.escape();
        place("blockbyte:exchange_terminal", TERMINAL);
        // Twenty ticks for the network to pick up the new terminal.
        game.ticks(20);
        game.use(CONTROLLER, false);
        act("Terminal");
        assertTrue(screen().startsWith("Exchange Terminal"));
        // A session exists while the terminal screen is open and ends when it closes.
        assertTrue(TerminalSessions.hasSession(alice.getUUID()));
        ClientDriver.escape();
        assertFalse(TerminalSessions.hasSession(alice.getUUID()));

        open();
        assertTrue(screen().startsWith("Exchange Terminal"));
        ClientDriver.escape();
        game.ticks(5);
        game.key("portfolio");
        // Without a hardware wallet the portfolio key opens the guide; once one is carried, both
        // using it and the key open the wallet screen.
        assertTrue(screen().startsWith("Player's Guide"), screen());
        ClientDriver.escape();
        game.give("blockbyte:hardware_wallet", 1);
        game.useItem();
        assertTrue(screen().startsWith("Hardware Wallet"));
        ClientDriver.escape();
        game.ticks(5);
        game.key("portfolio");
        assertTrue(screen().startsWith("Hardware Wallet"));
    }

    @Test
    void marketSellsBbyThenRateLimitAndSessionEnd() {
        rigWithBlockFind();
        place("blockbyte:exchange_terminal", TERMINAL);
        open();
        // The market tab shows the chart caption and a news line for the forced block find.
        assertTrue(screen().contains("Last hour, 2 min candles | NEWS | Block found: "), screen());
        BigDecimal held = BlockByteBank.getBby(alice.getUUID());
        ClientDriver.click("Sell half");
        // A second click with no ticks between is refused with Slow down!, so only the first sale
        // happens and exactly half the BBY is left.
        ClientDriver.click("Sell half");
        assertShown(alice, "Slow down!");
        assertEquals(held.divide(BigDecimal.TWO).doubleValue(), BlockByteBank.getBby(alice.getUUID()).doubleValue(), 1e-6);
        assertTrue(cash(alice) > 0);

        // Breaking the terminal ends the session while the screen stays open; the next sale is
        // refused and cash does not move.
        game.breakBlock(TERMINAL);
        long cents = cash(alice);
        act("Sell half");
        assertShown(alice, "Terminal session expired. Open the terminal again.");
        assertEquals(cents, cash(alice));
    }

    @Test
    void chartAxisFollowsACheapMarket() {
        // The config object from get() outlives this test, so finally sets 45.0 back; a new game
        // in its own save folder is started after the change so it runs at the cheap price.
        BlockByteConfig.get().baseBbyPrice = 0.1;
        try {
            game.stop();
            game = new Game(saves.resolve("cheap"));
            game.join("Alice");
            place("blockbyte:exchange_terminal", TERMINAL);
            open();
            List<String> text = ClientDriver.screenText();
            // The axis labels are the entries from two past Your BBY up to the chart caption; each
            // must stay above 0.09 on a market based at 0.1.
            List<String> axis = text.subList(text.indexOf("Your BBY") + 2, text.indexOf("Last hour, 2 min candles"));
            assertTrue(axis.size() >= 2, axis.toString());
            for (String label : axis) assertTrue(Double.parseDouble(label) > 0.09, axis.toString());
        } finally {
            BlockByteConfig.get().baseBbyPrice = 45.0;
        }
    }

    @Test
    void catalogCheckoutAndSellBack() {
        rigWithBlockFind();
        game.command("/blockbyte admin give Alice 500");
        place("blockbyte:exchange_terminal", TERMINAL);
        open();
        act("Catalog");
        typeInto("Search...", "crypto");
        ClientDriver.click("+8"); // Crypto Miner, cash
        ClientDriver.clickAt(418, 156); // +1 on row 2: Crypto Miner Tier 2, BBY
        // Recorded before checkout, since the Tier 2 miner is paid in BBY while the Crypto Miners
        // cost cash.
        BigDecimal bby = BlockByteBank.getBby(alice.getUUID());
        checkout();
        // Both products go through one checkout, each charged in its own currency.
        assertShown(alice, "Bought 2 products for ");
        assertEquals(8, InventoryUtil.countPristine(alice, BlockByteBlocks.CRYPTO_MINER.asItem()));
        assertEquals(1, InventoryUtil.countPristine(alice, BlockByteBlocks.MINER_TIER_2.asItem()));
        assertTrue(cash(alice) < 500_00 && BlockByteBank.getBby(alice.getUUID()).compareTo(bby) < 0);

        // Adding 64 more miners prices the cart beyond the remaining cash; checkout is refused and
        // the miner count stays 8.
        ClientDriver.click("+64");
        checkout();
        assertShown(alice, "Not enough cash: costs ");
        assertEquals(8, InventoryUtil.countPristine(alice, BlockByteBlocks.CRYPTO_MINER.asItem()));

        act("Buy"); // the mode button turns to Sell
        long cents = cash(alice);
        // In sell mode -1 sells one miner back for cash.
        act("-1");
        assertEquals(7, InventoryUtil.countPristine(alice, BlockByteBlocks.CRYPTO_MINER.asItem()));
        assertTrue(cash(alice) > cents);
        game.ticks(10); // the sell list follows the inventory every 10 ticks
        // With 7 carried the -8 button is greyed, so the same sale is sent as a raw payload to
        // reach the server's own check.
        assertFalse(ClientDriver.click("-8")); // greyed out: 7 carried
        send(new SellShopItemPayload("blockbyte:crypto_miner", 8));
        assertShown(alice, "Not enough Crypto Miner: you have 7, need 8.");
    }

    @Test
    void vouchersPrintAndRedeem() {
        game.command("/blockbyte admin give Alice 30");
        place("blockbyte:exchange_terminal", TERMINAL);
        open();
        act("Vouchers");
        // The preset button prints a 10.00 BCE voucher at once; the typed 5 prints a second,
        // leaving 30 - 10 - 5 = 15.00 BCE.
        act("10.00 BCE");
        typeInto("Amount (BCE)", "5");
        act("Print");
        assertShown(alice, "Withdrew a cash voucher worth 5.00 BCE.");
        assertEquals(15_00, cash(alice));
        act("50.00 BCE");
        // With 15.00 BCE left the 50.00 BCE preset is refused.
        assertShown(alice, "Not enough cash for that voucher.");

        ClientDriver.escape();
        // The 10.00 BCE voucher ends up in the main hand; redeeming it brings cash to 15 + 10 =
        // 25.00 BCE and empties the hand.
        assertEquals("Cash Voucher (10.00 BCE)", alice.getItemInHand(InteractionHand.MAIN_HAND).getHoverName().getString());
        game.useItem();
        assertShown(alice, "Redeemed 10.00 BCE.");
        assertEquals(25_00, cash(alice));
        assertTrue(alice.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
    }

    @Test
    void contractsAndResearch() {
        game.command("/blockbyte admin give Alice 400");
        place("blockbyte:exchange_terminal", TERMINAL);
        open();
        act("Contracts");
        // The first corporate contract as synced to the client, read for its requirements and
        // rewards.
        SyncContractsPayload.ContractEntry first = BlockByteClientState.corporateContracts.getFirst();
        act("Deliver");
        // Delivering without the items is refused.
        assertShown(alice, "You need ");
        first.requirements().forEach(r -> game.give(r.itemId(), r.count()));
        act("Deliver");
        // Delivery pays exactly the contract's cash reward on top of the 400.00 BCE given.
        assertEquals(400_00 + first.rewardCashCents(), cash(alice));
        assertTrue(BlockByteClientState.corporateContracts.getFirst().completed());
        act("Deliver"); // the next one is tier 2
        assertShown(alice, "Tier 2 contracts need the Corporate Relations research.");

        act("Research");
        assertFalse(ClientDriver.click("150 XP")); // greyed out: the contract's 125 XP
        send(new ResearchActionPayload("mining_eff_1"));
        // The raw payload is refused with the exact XP held, the contract's reward.
        assertShown(alice, "Not enough XP: needs 150, you have " + first.rewardXp() + ".");
        act("Catalog"); // 8 miners for over 250 BCE earn the 25 XP still missing
        typeInto("Search...", "crypto");
        ClientDriver.click("+8");
        checkout();
        act("Research");
        // With the catalog purchase's XP added the button is enabled and the research goes
        // through.
        act("150 XP");
        assertShown(alice, "Researched Mining Efficiency I: +10% hashrate on all your miners.");
        assertTrue(ResearchManager.hasUnlocked(alice.getUUID(), "mining_eff_1"));
        send(new ResearchActionPayload("parallel_processing"));
        // Research follows a chain: Parallel Processing needs Mining Efficiency II first.
        assertShown(alice, "Research Mining Efficiency II first.");
    }

    @Test
    void payThroughTheConfirmPrompt() {
        ServerPlayer bob = game.join("Bob");
        game.as("Alice");
        game.command("/blockbyte admin give Alice 10");
        place("blockbyte:exchange_terminal", TERMINAL);
        open();
        act("Vouchers");
        typeInto("Player name", "Bob");
        typeInto("Amount", "5");
        act("Send");
        // Sending money first opens a confirm screen naming the amount and the receiver.
        assertEquals("Send money? | Send 5.00 BCE to Bob? | Yes | No", screen());
        ClientDriver.click("No"); // back to the terminal, its boxes empty again
        assertEquals(0, cash(bob));
        // Typed again because No cleared the boxes.
        typeInto("Player name", "Bob");
        typeInto("Amount", "5");
        act("Send");
        ClientDriver.click("Yes");
        // Only Yes moves the money: 5.00 BCE reaches Bob.
        assertEquals(5_00, cash(bob));
        assertShown(alice, "Sent 5.00 BCE to Bob.");
        typeInto("Player name", "Bob");
        typeInto("Amount", "50");
        act("Send");
        ClientDriver.click("Yes");
        // 50.00 BCE is more than the 5.00 BCE left, so the transfer is refused and Alice keeps
        // 5.00 BCE.
        assertShown(alice, "You don't have enough cash.");
        assertEquals(5_00, cash(alice));
    }

    @Test
    void sellOrderSetCancelRefuseAndFill() {
        rigWithBlockFind();
        place("blockbyte:exchange_terminal", TERMINAL);
        open();
        // Set places an order at the screen's draft price; after Cancel, orderOf reads 0 for no
        // order.
        act("Set");
        assertShown(alice, "Sell order set: ");
        act("Cancel");
        assertShown(alice, "Sell order cancelled.");
        assertEquals(0, SellOrders.orderOf(alice));
        // A raw order at three and a half times the current price is refused and nothing is
        // stored.
        send(new SetSellOrderPayload(MarketSimulation.getCurrentPrice() * 3.5));
        assertShown(alice, "The sell price must be above the market price");
        assertEquals(0, SellOrders.orderOf(alice));

        for (int i = 0; i < 6; i++) act("-"); // down to just above spot
        act("Set");
        ClientDriver.escape();
        game.command("/blockbyte admin event bull_run");
        long cents = cash(alice);
        // With the bull run event running, one market tick fills the order: it is removed, cash
        // rises and a Sold toast appears.
        game.ticks(600); // one market tick
        assertEquals(0, SellOrders.orderOf(alice));
        assertTrue(cash(alice) > cents);
        assertTrue(ClientDriver.toastText(Minecraft.getInstance().gui.toastManager().toasts.getLast()).getFirst().startsWith("Sold "));
    }

    @Test
    void leaderboardRecordsSoloBoardsOnADedicatedServer() {
        game.command("/blockbyte admin give Alice 50");
        place("blockbyte:exchange_terminal", TERMINAL);
        open();
        act("Ranks");
        // In singleplayer the Ranks tab shows only Alice's own records.
        assertTrue(screen().contains("Your records | Net worth (BCE) | 50.00"), screen());
        ClientDriver.escape();

        // Off singleplayer the tab ranks players by net worth: Bob's 80.00 above Alice's 50.00.
        game.server.setSingleplayer(false);
        game.join("Bob");
        game.as("Alice");
        game.command("/blockbyte admin give Bob 80");
        open();
        act("Ranks");
        assertTrue(screen().contains("1. | Bob | 80.00 BCE | 2. | Alice | 50.00 BCE | Your rank: #2 (50.00 BCE)"), screen());
        act("Mined");
        // The Mined board lists Alice alone, at zero BBY.
        assertTrue(screen().contains("1. | Alice | 0.000000 BBY | Your rank: #1 (0.000000 BBY)"), screen());
    }

    /** The acting player opens the terminal's co-op tab. */
    private void coopTab(String who) {
        // Switches the acting player before opening, so the actions that follow come from the
        // named player's screen.
        game.as(who);
        open();
        act("Co-op");
    }

    @Test
    void coopActions() {
        ServerPlayer bob = game.join("Bob"), carol = game.join("Carol");
        game.as("Alice");
        game.command("/blockbyte admin give Alice 10");
        place("blockbyte:exchange_terminal", TERMINAL);
        coopTab("Alice");
        typeInto("Player name", "Dave");
        act("Invite");
        // Invites go only to players who are online.
        assertShown(alice, "Dave is not online.");
        coopTab("Alice");
        typeInto("Player name", "Bob");
        act("Invite");
        coopTab("Alice");
        typeInto("Player name", "Carol");
        act("Invite");
        coopTab("Bob");
        act("Accept");
        coopTab("Carol");
        act("Accept");
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(alice.getUUID());
        assertEquals(team, MiningTeamManager.getTeamForPlayer(carol.getUUID()));

        coopTab("Alice");
        typeInto("Amount", "5");
        act("Deposit");
        // Deposit moves 5.00 BCE from Alice into the team's shared cash.
        assertEquals(5_00, team.sharedCashCents);
        act("Pay out");
        assertEquals(0, team.sharedCashCents);
        // Paying out empties the shared cash to the members, so the three balances still sum to
        // the 10.00 BCE Alice was given.
        assertEquals(10_00, cash(alice) + cash(bob) + cash(carol));
        act("Split: By hashrate");
        // Clicking the split button labelled By hashrate sets the rule to WALLET; likewise the
        // access button labelled Co-op sets PUBLIC.
        assertEquals("WALLET", team.splitRule);
        act("Access: Co-op");
        assertEquals(CoopMath.AccessMode.PUBLIC, StatsManager.accessOf(alice.getUUID()));
        typeInto("Player name", "Carol");
        // Kicking leaves Carol without a team; the name box still holds Carol, so the next Invite
        // goes to her again.
        act("Kick");
        assertNull(MiningTeamManager.getTeamForPlayer(carol.getUUID()));
        act("Invite");
        coopTab("Carol");
        act("Decline");
        assertShown(carol, "You declined the co-op invite from Alice.");
        // Declining leaves Carol without a team.
        assertNull(MiningTeamManager.getTeamForPlayer(carol.getUUID()));

        coopTab("Bob");
        act("Leave co-op");
        // Leaving asks for confirmation; after Yes Bob has no team while the team carries on with
        // Alice.
        ClientDriver.click("Yes");
        assertNull(MiningTeamManager.getTeamForPlayer(bob.getUUID()));
        assertEquals(team, MiningTeamManager.getTeamForPlayer(alice.getUUID()));
    }
}
