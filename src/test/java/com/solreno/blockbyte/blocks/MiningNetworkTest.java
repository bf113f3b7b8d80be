/*
 * Each test builds the same small network with rig, a controller, a data cable and a tier-1 miner
 * in a row along x, optionally with two solar panels touching the controller, then advances ticks
 * and checks controller state, the ACTIVE properties of cable and miner, bank balances, team data
 * and messages. The tests cover cable sides and rescans, grid power billed in cash, co-op payouts,
 * a controller conflict, a redstone pause, the controller screen, access modes and rig locks.
 */
package com.solreno.blockbyte.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.GameTestBase;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity.ControllerState;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.InventoryUtil;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.network.MiningTeamManager;
import com.solreno.blockbyte.progression.ResearchManager;

import java.math.BigDecimal;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import standin.ClientDriver;

/** Cables, the controller and its screen, access, the rig lock: a network Alice builds at y 64. */
class MiningNetworkTest extends GameTestBase {
    /**
     * In a row along x: the cable touches the controller on its west side and the miner on its
     * east side.
     */
    static final BlockPos CONTROLLER = new BlockPos(0, 64, 0), CABLE = new BlockPos(1, 64, 0), MINER = new BlockPos(2, 64, 0);

    ServerLevel level() {
        return game.server.overworld();
    }

    void put(String id, BlockPos pos, Direction front) {
        game.give("blockbyte:" + id, 1);
        game.place(pos, front);
    }

    /** Controller, cable, a tier-1 miner (40 W) and, if asked, two solar panels (40 W, no bill). */
    ServerPlayer rig(boolean solar) {
        ServerPlayer alice = game.join("Alice");
        put("mining_controller", CONTROLLER, Direction.NORTH);
        put("data_cable", CABLE, Direction.NORTH);
        put("crypto_miner", MINER, Direction.NORTH);
        if (solar) {
            put("solar_panel", CONTROLLER.above(), Direction.NORTH);
            put("solar_panel", CONTROLLER.relative(Direction.WEST), Direction.NORTH);
        }
        return alice;
    }

    MiningControllerBlockEntity controller() {
        return (MiningControllerBlockEntity) level().getBlockEntity(CONTROLLER);
    }

    /**
     * The cable and the miner each define their own ACTIVE property, so the block found decides
     * which to read; any other block is read with the miner's property.
     */
    boolean active(BlockPos pos) {
        BlockState s = level().getBlockState(pos);
        return s.getValue(s.getBlock() instanceof DataCableBlock ? DataCableBlock.ACTIVE : CryptoMinerBlock.ACTIVE);
    }

    @Test
    void cablesLinkPortsNotFrontsAndTheNetworkRescans() {
        rig(true);
        // This miner turns its front to the cable.
        put("crypto_miner", CABLE.relative(Direction.SOUTH), Direction.NORTH);
        // Forty ticks let the network scan and the cable update its side properties.
        game.ticks(40);
        BlockState cable = level().getBlockState(CABLE);
        // The cable plugs into the controller to the west and the miner to the east, but not into
        // the south miner whose front faces it, so only one miner is counted.
        assertEquals(DataCableBlock.Side.PLUG, cable.getValue(DataCableBlock.side(Direction.WEST)));
        assertEquals(DataCableBlock.Side.PLUG, cable.getValue(DataCableBlock.side(Direction.EAST)));
        assertEquals(DataCableBlock.Side.NONE, cable.getValue(DataCableBlock.side(Direction.SOUTH)));
        assertEquals(1, controller().getConnectedMiners());
        assertEquals(1, controller().getCablesCount());
        game.look(CABLE);
        assertTrue(ClientDriver.hudText().contains("Cable: carrying data"));

        // Removing the only cable splits the network, and within 20 ticks the controller rescans
        // and counts no miners.
        game.breakBlock(CABLE);
        game.ticks(20);
        assertEquals(0, controller().getConnectedMiners());
    }

    @Test
    void controllerPaysItsOwnerAndBillsGridPowerInCash() {
        ServerPlayer alice = rig(false);
        UUID id = alice.getUUID();
        assertEquals(id, controller().getOwnerUuid());
        // No cash: the first cent of the bill goes unpaid and mining stops.
        game.ticks(20 * 10);
        // With no panels and no cash, 200 ticks leave the controller POWER_STARVED and the miner
        // off.
        assertEquals(ControllerState.POWER_STARVED, controller().getState());
        assertTrue(shown(alice).contains("Power bill unpaid! Add cash to keep your rigs on grid power."));
        assertFalse(active(MINER));
        // Recorded after mining stopped, so any later gain comes from the restored power.
        BigDecimal before = BlockByteBank.getBby(id);

        // 10,000 cents is 100.00 BCE.
        BlockByteBank.addCash(id, 10_000);
        game.ticks(20 * 10);
        assertEquals(ControllerState.ONLINE, controller().getState());
        // With cash the controller comes back ONLINE, mining resumes and the bill takes part of
        // the cash.
        assertTrue(BlockByteBank.getBby(id).compareTo(before) > 0);
        assertTrue(BlockByteBank.getCash(id) < 10_000);
        assertTrue(active(MINER));
        assertTrue(active(CABLE));
    }

    @Test
    void coopPoolConflictAndRedstonePause() {
        ServerPlayer alice = rig(true);
        game.join("Bob");
        game.as("Alice");
        // Each command runs as the acting player, so the harness switches player before each step
        // of invite, accept and split.
        game.command("/bby coop invite Bob");
        game.as("Bob");
        game.command("/bby coop accept Alice");
        game.as("Alice");
        game.command("/bby coop split wallet");
        game.ticks(60);
        assertTrue(MiningTeamManager.getTeamForPlayer(alice.getUUID()).sharedBby > 0);
        // Under the wallet split the mined BBY goes into the team's shared pool, so Alice's own
        // balance stays exactly zero.
        assertEquals(0, BlockByteBank.getBby(alice.getUUID()).signum());

        // A second controller above the miner reaches the same miner, which sets CONFLICT on the
        // first controller and stops the miner.
        put("mining_controller", MINER.above(), Direction.NORTH);
        game.ticks(20);
        assertTrue(level().getBlockState(CONTROLLER).getValue(MiningControllerBlock.CONFLICT));
        assertFalse(active(MINER));
        // Breaking the extra controller clears the flag and the first controller returns ONLINE.
        game.breakBlock(MINER.above());
        game.ticks(20);
        assertEquals(ControllerState.ONLINE, controller().getState());
        assertFalse(level().getBlockState(CONTROLLER).getValue(MiningControllerBlock.CONFLICT));

        game.give("minecraft:redstone_block", 1);
        // A redstone block under the controller pauses it.
        game.place(CONTROLLER.below(), Direction.NORTH);
        game.ticks(20);
        assertEquals(ControllerState.PAUSED, controller().getState());
        assertFalse(active(MINER));
    }

    @Test
    void controllerScreenTogglesPingsAndOpensTheTerminal() {
        ServerPlayer alice = rig(true);
        game.ticks(20);
        game.use(CONTROLLER, false);
        assertTrue(ClientDriver.screenText().contains("Mining"));
        // The button is labelled with the current power state; clicking it turns the controller
        // off, and both the button and the state text change on the same screen.
        ClientDriver.click("Power: On");
        assertFalse(controller().isOnline());
        assertTrue(ClientDriver.screenText().contains("Power: Off"));
        assertTrue(ClientDriver.screenText().contains("Off"));
        assertFalse(ClientDriver.screenText().contains("Mining"));
        ClientDriver.click("More");
        ClientDriver.click("Ping network");
        // The ping counts the one miner linked through the cable.
        assertTrue(shown(alice).contains("Pinging 1 miners: green is fine, amber is hot or worn, red is stopped."));
        ClientDriver.escape();

        // The terminal sits on the cable; ten ticks later the controller screen's Terminal button
        // opens it.
        put("exchange_terminal", CABLE.above(), Direction.NORTH);
        game.ticks(10);
        game.use(CONTROLLER, false);
        ClientDriver.click("Terminal");
        assertEquals("Exchange Terminal", ClientDriver.screenText().get(0));
    }

    @Test
    void accessModeDecidesWhoViewsAndOperates() {
        rig(true);
        ServerPlayer bob = game.join("Bob");
        game.give("blockbyte:silicon_wafer", 1);
        // Bob uses the controller holding a silicon wafer and is refused even the view; breaking
        // it also fails.
        game.use(CONTROLLER, false);
        assertTrue(shown(bob).contains("You don't have access to view this machine."));
        assertFalse(game.breakBlock(CONTROLLER));

        game.as("Alice");
        // Public access lets Bob open the screen but not operate it: his click is refused and the
        // controller stays online.
        game.command("/bby coop access public");
        game.as("Bob");
        game.use(CONTROLLER, false);
        ClientDriver.click("Power: On");
        assertTrue(shown(bob).contains("You don't have access to operate this machine."));
        assertTrue(controller().isOnline());
    }

    @Test
    void rigLocksInstallOnOwnedControllersBehindResearch() {
        ServerPlayer alice = rig(true);
        ServerPlayer bob = game.join("Bob");
        game.give("blockbyte:rig_lock_mk1", 1);
        // A rig lock is installed by using it on the controller, which needs operate access that
        // Bob lacks.
        game.use(CONTROLLER, false);
        assertTrue(shown(bob).contains("You don't have access to operate this machine."));

        game.as("Alice");
        game.give("blockbyte:rig_lock_mk2", 1);
        game.use(CONTROLLER, false);
        // Without the research nothing installs and the tier stays 0.
        assertTrue(shown(alice).contains("Needs the Multi-Die PCB research."));
        assertEquals(0, controller().getRigLockTier());

        // 850 XP, then Silicon Binning before Multi-Die PCB; both unlocks must succeed.
        ResearchManager.addXp(alice.getUUID(), 850, Component.empty());
        assertTrue(ResearchManager.unlockNode(alice, "silicon_binning"));
        assertTrue(ResearchManager.unlockNode(alice, "multi_die_pcb"));
        game.use(CONTROLLER, false);
        // Installing consumes the lock from the hand and sets tier 2, which the HUD shows after
        // the next ticks.
        assertEquals(2, controller().getRigLockTier());
        assertTrue(alice.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        game.ticks(20);
        game.look(CONTROLLER);
        assertTrue(ClientDriver.hudText().contains("Mining, Rig Lock Mk2"));

        // A lock that replaces another gives the old one back.
        game.give("blockbyte:rig_lock_mk1", 1);
        game.use(CONTROLLER, false);
        // The tier follows the newest lock, even a lower one.
        assertEquals(1, controller().getRigLockTier());
        assertEquals(1, InventoryUtil.countPristine(alice, BlockByteItems.RIG_LOCK_MK2));
    }
}
