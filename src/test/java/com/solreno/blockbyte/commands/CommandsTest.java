/*
 * Runs the mod's chat commands end to end through the game harness: each test joins players, types
 * command strings as the current actor, and checks balances, co-op state, market state and the
 * newest chat or action-bar line. Commands run as the player who joined last until game.as names
 * another, which is why errors and admin rights land on different players across tests. Cash is
 * kept in cents, so a give of 12 shows as 12.00 BCE and reads back from the bank as 1200.
 */
package com.solreno.blockbyte.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.GameTestBase;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.BlockFinds;
import com.solreno.blockbyte.economy.CoopMath;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.items.CashVoucherItem;
import com.solreno.blockbyte.network.MiningTeamManager;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.StatsManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** /blockbyte and /bby typed as a player types them. Alice joins first and is the operator. */
class CommandsTest extends GameTestBase {

    /** The last message of a player's chat or action bar. */
    private static String last(List<Component> log) {
        // Reads the newest entry; an empty log would throw IndexOutOfBoundsException, so each test
        // calls this only after a command has replied.
        return log.get(log.size() - 1).getString();
    }

    private static long cash(ServerPlayer player) {
        // Returned in cents, so 5.00 BCE reads as 500.
        return BlockByteBank.getCash(player.getUUID());
    }

    @Test
    void portfolio() {
        ServerPlayer alice = game.join("Alice");
        game.command("/bby admin give Alice 12");
        game.command("/blockbyte");
        List<String> shown = shown(alice);
        assertTrue(shown.containsAll(List.of("Your Portfolio", "Cash: 12.00 BCE", "Market: Normal")), shown.toString());
        // /bby redirects to the subcommands only; the portfolio stays on /blockbyte.
        game.command("/bby");
        assertTrue(last(alice.chatLog).startsWith("Unknown or incomplete command"), last(alice.chatLog));
    }

    @Test
    void withdraw() {
        ServerPlayer alice = game.join("Alice");
        game.command("/bby admin give Alice 30");
        // The 30 BCE given is 3000 cents; withdrawing 25 leaves 3000 - 2500 = 500 and puts a
        // voucher worth 2500 cents in the inventory.
        game.command("/bby withdraw 25");
        assertEquals(500, cash(alice));
        assertTrue(alice.getInventory().contains(s -> CashVoucherItem.getVoucherAmount(s) == 2500));
        // Only 5 BCE is left, so a 10 BCE voucher is refused, and the refusal goes to the action
        // bar, not to chat.
        game.command("/bby withdraw 10");
        assertEquals("Not enough cash for that voucher.", last(alice.overlayLog));
        // The amount argument is bounded at 100000, so the command parser rejects 100001 before
        // any withdraw logic runs.
        game.command("/bby withdraw 100001");
        assertTrue(last(alice.chatLog).startsWith("Long must not be more than 100000, found 100001"), last(alice.chatLog));
        // A coal stack of 36 x 64 leaves the inventory with no room, so the next voucher is
        // expected as the first item dropped in the overworld, worth the last 500 cents.
        alice.getInventory().add(new ItemStack(Items.COAL, 36 * 64));
        game.command("/bby withdraw 5");
        assertEquals(0, cash(alice));
        assertEquals(500, CashVoucherItem.getVoucherAmount(game.server.overworld().drops.get(0)));
    }

    @Test
    void payAndConfirm() {
        ServerPlayer alice = game.join("Alice");
        // Carol joins and leaves so that her name is known while she is offline.
        game.join("Carol");
        game.leave("Carol");
        ServerPlayer bob = game.join("Bob");
        // Bob joined last, so the actor is switched back to Alice.
        game.as("Alice");
        game.command("/bby admin give Alice 20");
        game.command("/bby admin give Bob 20");
        // Carol is offline, known from her earlier join.
        game.command("/bby pay Carol 12.5");
        // Paying only asks for confirmation; no money moves until the confirm subcommand.
        assertEquals("Send 12.50 BCE to Carol? [Confirm]", last(alice.chatLog));
        game.command("/bby pay confirm");
        // 12.5 BCE reaches Carol's stored balance as 1250 cents even though she is offline.
        assertEquals(1250, BlockByteBank.getCash(StatsManager.byName("Carol")));
        // The first confirm uses up the pending payment, so a second one has nothing to send.
        game.command("/bby pay confirm");
        assertEquals("No payment to confirm, or it expired.", last(alice.chatLog));
        game.command("/bby pay Alice 1");
        assertEquals("You can't choose yourself.", last(alice.chatLog));
        game.command("/bby pay Nobody 1");
        assertEquals("Unknown player.", last(alice.chatLog));
        game.as("Bob");
        // Bob's 2000 cents minus 500 leaves 1500, and Alice, who is online, is told in chat.
        game.command("/bby pay Alice 5");
        game.command("/bby pay confirm");
        assertEquals(1500, cash(bob));
        assertEquals("Received 5.00 BCE from Bob.", last(alice.chatLog));
    }

    @Test
    void coop() {
        ServerPlayer alice = game.join("Alice");
        ServerPlayer bob = game.join("Bob");
        game.as("Alice");
        // Alice gets 10000 cents so that the later 10 BCE deposit is covered.
        game.command("/bby admin give Alice 100");
        game.command("/bby coop invite Bob");
        game.as("Bob");
        // Declining tells the inviter and uses up the invite, so the accept that follows has
        // nothing to accept.
        game.command("/bby coop decline Alice");
        assertEquals("Bob declined your co-op invite.", last(alice.chatLog));
        game.command("/bby coop accept Alice");
        assertEquals("You have no open invite from that player.", last(bob.chatLog));
        game.as("Alice");
        game.command("/bby coop invite Bob");
        game.as("Bob");
        game.command("/bby coop accept Alice");
        // Accepting a fresh invite puts Bob in a team whose owner is Alice.
        MiningTeamManager.Team team = MiningTeamManager.getTeamForPlayer(bob.getUUID());
        assertEquals(alice.getUUID(), team.owner);
        // Adding the owner again leaves the co-op as it is.
        assertFalse(MiningTeamManager.addMember(team.id, alice.getUUID()));
        assertSame(team, MiningTeamManager.getTeamForPlayer(bob.getUUID()));
        // Bob is only a member, so changing the split rule is refused.
        game.command("/bby coop split wallet");
        assertEquals("Only the co-op owner can do that.", last(bob.chatLog));

        game.as("Alice");
        // The rule word is stored in upper case, as EQUAL.
        game.command("/bby coop split equal");
        assertEquals("EQUAL", team.splitRule);
        game.command("/bby coop split bogus");
        assertEquals("Unknown split rule. Use equal, hashrate or wallet.", last(alice.chatLog));
        // Access mode is read per player through StatsManager, not from the team object.
        game.command("/bby coop access coop");
        assertEquals(CoopMath.AccessMode.COOP, StatsManager.accessOf(alice.getUUID()));
        game.command("/bby coop access bogus");
        assertEquals("Unknown access mode. Use private, coop or public.", last(alice.chatLog));
        // 10 BCE moves from Alice's cash into the shared wallet as 1000 cents.
        game.command("/bby coop deposit 10");
        assertEquals(1000, team.sharedCashCents);
        game.command("/bby coop role Bob technician");
        assertEquals(MiningTeamManager.TeamRole.TECHNICIAN, MiningTeamManager.getRole(bob.getUUID()));
        assertEquals("Your role in Alice's co-op is now Technician.", last(bob.chatLog));
        // Owner is not one of the roles this command can grant.
        game.command("/bby coop role Bob owner");
        assertEquals("Unknown role. Use viewer, technician or operator.", last(alice.chatLog));
        game.command("/bby coop info");
        assertEquals("Shared wallet: 10.00 BCE and 0.00 BBY", last(alice.chatLog));
        game.command("/blockbyte");
        assertTrue(shown(alice).contains("Co-op: Alice's co-op (Owner, 2 members)"));
        // Under the equal rule with two members, the 1000 shared cents pay out 500 each, so Bob
        // goes from 0 to 500.
        game.command("/bby coop payout");
        assertEquals(500, cash(bob));

        // The kick removes Bob; repeating it finds no membership to remove.
        game.command("/bby coop kick Bob");
        assertNull(MiningTeamManager.getTeamForPlayer(bob.getUUID()));
        game.command("/bby coop kick Bob");
        assertEquals("Bob is not a member of your co-op.", last(alice.chatLog));
        // Once the owner leaves as the last member, Alice has no team.
        game.command("/bby coop leave");
        assertNull(MiningTeamManager.getTeamForPlayer(alice.getUUID()));
        game.as("Bob");
        game.command("/bby coop leave");
        assertEquals("You are not in a co-op.", last(bob.chatLog));
        // Info for a player with no co-op adds a hint on how to start one.
        game.command("/bby coop info");
        assertEquals("You are not in a co-op. Invite a player with /bby coop invite <player>.", last(bob.chatLog));
    }

    @Test
    void admin() throws Exception {
        ServerPlayer alice = game.join("Alice");
        ServerPlayer bob = game.join("Bob");
        // Bob joined last and is not an operator, so the admin branch is hidden from him and the
        // parse fails as an unknown command.
        game.command("/bby admin give Bob 5");
        assertTrue(last(bob.chatLog).startsWith("Unknown or incomplete command"), last(bob.chatLog));
        assertEquals(0, cash(bob));

        game.as("Alice");
        game.command("/bby admin give Bob 5");
        assertEquals(500, cash(bob));
        assertEquals("Gave 5 BCE to Bob.", last(alice.chatLog));
        // 5 minutes at 20 ticks per second is 5 x 60 x 20 = 6000 ticks.
        game.command("/bby admin event bull_run 5");
        assertEquals(MarketSimulation.MarketEventType.BULL_RUN, MarketSimulation.getCurrentEvent());
        assertEquals(6000, MarketSimulation.getEventTicksRemaining());
        game.command("/bby admin event moon");
        assertEquals("Unknown market event. Use normal, bull_run, market_crash, tech_shortage or energy_crisis.",
                last(alice.chatLog));
        // The test expects one find at chance 1.0 right after the command and none on the roll
        // after it.
        game.command("/bby admin blockfind Alice");
        assertTrue(BlockFinds.roll(alice.getUUID(), 1.0));
        assertFalse(BlockFinds.roll(alice.getUUID(), 1.0));

        // The real config file is edited in place, so the finally block writes the saved text back
        // and reloads it; without that, later tests would run with pay turned off.
        Path file = Services.platform().configDir().resolve("blockbyte.json");
        String saved = Files.readString(file);
        try {
            Files.writeString(file, saved.replace("\"payEnabled\": true", "\"payEnabled\": false"));
            game.command("/bby admin reload");
            assertFalse(BlockByteConfig.get().payEnabled);
        } finally {
            Files.writeString(file, saved);
            BlockByteConfig.load();
        }
    }

    @Test
    void failuresAndSuggestions() {
        ServerPlayer alice = game.join("Alice");
        game.join("Bob");
        // Bob is the actor here, and a non-operator is not offered admin.
        assertFalse(game.suggest("/bby ").contains("admin"));
        game.as("Alice");
        game.command("/bby frobnicate");
        assertTrue(last(alice.chatLog).startsWith("Unknown or incomplete command"), last(alice.chatLog));
        // A missing amount is reported by the parser, which names the expected argument.
        game.command("/bby withdraw");
        assertTrue(last(alice.chatLog).startsWith("Unknown or incomplete command, expected <amount>"), last(alice.chatLog));
        // The event length tops out at 1440 minutes.
        game.command("/bby admin event bull_run 1441");
        assertTrue(last(alice.chatLog).startsWith("Integer must not be more than 1440"), last(alice.chatLog));

        // Alice is an operator, so admin is offered; each suggestion list here comes back in
        // alphabetical order.
        assertEquals(List.of("admin", "coop", "pay", "withdraw"), game.suggest("/bby "));
        assertEquals(List.of("accept", "access", "decline", "deposit", "info", "invite", "kick", "leave", "payout",
                "role", "split"), game.suggest("/bby coop "));
        // Pay suggests the online player names, Alice included, plus the literal confirm.
        assertEquals(List.of("Alice", "Bob", "confirm"), game.suggest("/bby pay "));
        // Role suggestions leave out owner.
        assertEquals(List.of("operator", "technician", "viewer"), game.suggest("/bby coop role Bob "));
        assertEquals(List.of("bull_run", "energy_crisis", "market_crash", "normal", "tech_shortage"),
                game.suggest("/bby admin event "));
    }
}
