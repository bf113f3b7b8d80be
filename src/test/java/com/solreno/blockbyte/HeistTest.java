/*
 * Drives heists end to end: a player holding a hacking device keeps use held on another player's
 * mining controller. Each test reads the outcome from overlay and chat text, client toasts, the
 * alarm block's RINGING state and bank balances. bobsRig builds the shared scene and records how
 * many toasts already exist, so toasts() reports only the new ones. heists rewrites the config and
 * reloads it through an admin command. BBY balances are compared with compareTo or signum, because
 * BigDecimal.equals would also compare scale.
 */
package com.solreno.blockbyte;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.blocks.RigAlarmBlock;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.client.BlockByteClientState;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.progression.ResearchManager;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.ClientDriver;

/** Alice hacks Bob's mining controller (recent earnings 10 BBY, so a 10% share is 1 BBY). */
class HeistTest extends GameTestBase {
    private static final BlockPos RIG = new BlockPos(0, 64, 0);
    /**
     * The alarm stands four blocks along x from the controller at the origin.
     */
    private static final BlockPos ALARM = new BlockPos(4, 64, 0);
    private ServerPlayer alice;
    private ServerPlayer bob;
    /**
     * Set in bobsRig before anyone joins; toasts() skips this many.
     */
    private int toastsBefore;

    /** Writes the config and reloads it as the operator Alice; the client stays with whoever acted. */
    private void heists(boolean enabled) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The written file holds only the config version and the heist switch, replacing any
        // earlier content.
        Files.writeString(gameDir.resolve("config/blockbyte.json"),
                "{\"configVersion\":3,\"heists\":{\"enabled\":" + enabled + "}}");
        // The acting player's name is taken before the switch, so the last line can hand control
        // back to them.
        String actor = game.actor().getGameProfile().name();
        game.as("Alice");
        game.command("/bby admin reload");
        game.as(actor);
    }

    /** Alice and Bob join; Bob's controller has earned 10 BBY lately; Alice holds a hacking device. */
    private void bobsRig(boolean alarm) throws Exception {
        toastsBefore = Minecraft.getInstance().gui.toastManager().toasts.size();
        alice = game.join("Alice");
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BlockByteItems.HACKING_DEVICE));
        bob = game.join("Bob");
        // Runs after both joins, while Bob is the actor, so the controller placed next belongs to
        // him.
        heists(true);
        game.give("blockbyte:mining_controller", 1);
        game.place(RIG, Direction.NORTH);
        if (alarm) {
            game.give("blockbyte:rig_alarm", 1);
            game.place(ALARM, Direction.NORTH);
        }
        ((MiningControllerBlockEntity) game.server.overworld().getBlockEntity(RIG)).addRecentEarningsForTest(10);
        BlockByteBank.addBby(bob.getUUID(), BigDecimal.TEN);
    }

    /**
     * Each toast becomes its text lines joined with " | ", e.g. "Rig alarm! | Rig under attack!".
     */
    private List<String> toasts() {
        return Minecraft.getInstance().gui.toastManager().toasts.stream().skip(toastsBefore)
                .map(t -> String.join(" | ", ClientDriver.toastText(t))).toList();
    }

    private static List<String> bar(ServerPlayer p) {
        return p.overlayLog.stream().map(Component::getString).toList();
    }

    private boolean ringing() {
        return game.server.overworld().getBlockState(ALARM).getValue(RigAlarmBlock.RINGING);
    }

    @Test
    void alarmsRingAndLengthenTheHackAndTheThiefTakesAShareWhileTheOwnerWatches() throws Exception {
        bobsRig(true);
        // With an alarm placed, 740 held ticks do not finish the hack, so no BBY has moved yet;
        // the next 11 ticks complete it and silence the alarm.
        game.hold(alice, RIG, 740);
        assertTrue(shown(alice).contains("Hack started. Stay still and keep holding use."));
        assertTrue(ringing());
        assertEquals(0, BlockByteBank.getBby(alice.getUUID()).signum());
        game.hold(alice, RIG, 11);
        assertEquals(0, BlockByteBank.getBby(alice.getUUID()).compareTo(BigDecimal.ONE));
        assertEquals(0, BlockByteBank.getBby(bob.getUUID()).compareTo(BigDecimal.valueOf(9)));
        assertFalse(ringing());
        // The client still belongs to Bob, so these are the owner's toasts: the alarm first, then
        // the loss.
        assertEquals(List.of("Rig alarm! | Rig under attack!", "You were robbed! | Lost 1.00 BBY"), toasts());
    }

    @Test
    void anAbsentOwnerIsToldOnJoinAndCooldownsHold() throws Exception {
        bobsRig(false);
        // With the owner offline, the robbery notice has to wait until his next join.
        game.leave("Bob");
        game.as("Alice");
        game.hold(null, RIG, 600);
        // Progress is the fraction of the hack done: 0.5 after 600 held ticks. The -1 below means
        // no hack is running.
        assertEquals(0.5f, BlockByteClientState.heistProgress, 0.01f);
        game.hold(null, RIG, 601);
        assertEquals(-1f, BlockByteClientState.heistProgress);
        assertEquals(List.of("Hack complete | Stole 1.00 BBY"), toasts());
        game.join("Bob");
        // The client's toast list keeps Alice's completion toast at index 0, so Bob's notice comes
        // second.
        assertEquals("You were robbed! | Lost 1.00 BBY", toasts().get(1));
        // Immediate retries hit two separate cooldowns. One is on the thief (15 minutes). The
        // other is on the robbed owner (60 minutes), and it stops Carol too.
        game.hold(alice, RIG, 1);
        ServerPlayer carol = game.join("Carol");
        carol.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BlockByteItems.HACKING_DEVICE));
        game.hold(carol, RIG, 1);
        assertTrue(shown(alice).contains("Lie low for 15 more minutes before your next heist."));
        assertTrue(shown(carol).contains("This owner was robbed recently. Try again in 60 minutes."));
        assertEquals(0, BlockByteBank.getBby(alice.getUUID()).compareTo(BigDecimal.ONE));
    }

    @Test
    void movingAwayOrLettingGoStopsTheHack() throws Exception {
        bobsRig(false);
        game.hold(alice, RIG, 40);
        // Moves Alice about ten blocks away along z; the tick lets the running hack see the
        // distance.
        alice.setPos(0.5, 64, 10.5);
        game.tick();
        game.hold(alice, RIG, 40);
        // Ticks pass with no further holding, which ends the second attempt as letting go.
        game.ticks(25);
        assertEquals(List.of("Hack started. Stay still and keep holding use.", "You moved too far. Hack stopped.",
                "Hack started. Stay still and keep holding use.", "You let go. Hack stopped."), bar(alice).subList(1, 5));
        // Neither stopped attempt paid out, so Bob keeps all 10 BBY.
        assertEquals(0, BlockByteBank.getBby(bob.getUUID()).compareTo(BigDecimal.TEN));
    }

    @Test
    void noHackWhenDisabledWithoutPvpOnOnesOwnRigOrPastAMk3Lock() throws Exception {
        bobsRig(false);
        heists(false);
        // The three refusals must reach Alice's overlay in this order: heists disabled, no PvP,
        // then the Mk3 lock.
        game.hold(alice, RIG, 1);
        game.ticks(20);
        heists(true);
        game.server.overworld().setPvpAllowed(false);
        game.hold(alice, RIG, 1);
        game.ticks(20);
        game.server.overworld().setPvpAllowed(true);
        bob.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BlockByteItems.HACKING_DEVICE));
        // Bob, now holding a device, tries his own rig; his refusal is checked on the last line.
        game.hold(null, RIG, 1);
        // 2150 XP pays for the three nodes, unlocked in this order; each unlock must succeed.
        ResearchManager.addXp(bob.getUUID(), 2150, Component.literal("test"));
        for (String node : List.of("silicon_binning", "multi_die_pcb", "quantum_reliability")) {
            assertTrue(ResearchManager.unlockNode(bob, node));
        }
        game.give("blockbyte:rig_lock_mk3", 1);
        // Using the rig while holding the lock installs it, as the "Rig Lock Mk3 installed"
        // message confirms.
        game.use(RIG, false);
        game.hold(alice, RIG, 1);
        assertEquals(List.of("Heists are disabled.", "Heists need PvP to be on.", "This rig's lock cannot be hacked."),
                bar(alice).subList(1, 4));
        assertTrue(shown(bob).containsAll(List.of("You can't hack your own or your co-op's rig.", "Rig Lock Mk3 installed")));
    }
}
