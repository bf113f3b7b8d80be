/*
 * Each test drives a running game through the base class's game harness: it hands the acting
 * player one item, places or uses it at a fixed position, advances server ticks, then reads block
 * entity getters, block state properties, chat lines from shown() and the HUD through
 * ClientDriver. The helpers fold these steps together: put gives and places, use gives and
 * right-clicks, at casts the block entity at a position, and hud aims at a block and returns its
 * HUD line. The tests cover miner servicing, upgrades and ejection, wear and heat under load, a
 * generator that burns only on demand, a battery that charges and drains, solar and wind output
 * under sky, time and weather, and a golden rig bought in the shop.
 */
package com.solreno.blockbyte.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.GameTestBase;
import com.solreno.blockbyte.blocks.entity.BasicGeneratorBlockEntity;
import com.solreno.blockbyte.blocks.entity.BatteryCabinetBlockEntity;
import com.solreno.blockbyte.blocks.entity.CryptoMinerBlockEntity;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity;
import com.solreno.blockbyte.blocks.entity.MiningControllerBlockEntity.ControllerState;
import com.solreno.blockbyte.blocks.entity.SolarPanelBlockEntity;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.InventoryUtil;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.registry.BlockByteComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.ClientDriver;

/** Miners, the generator, the battery, solar and wind, and the golden rig. */
class MinersAndPowerTest extends GameTestBase {
    /**
     * The miner sits directly east of the controller with no cable between them, so the two blocks
     * touch.
     */
    static final BlockPos CONTROLLER = new BlockPos(0, 64, 0), MINER = new BlockPos(1, 64, 0);
    // The hotbar's first slot in a 176 x 166 menu screen centred on the 640 x 360 window.
    static final int HAND_X = (640 - 176) / 2 + 16, HAND_Y = (360 - 166) / 2 + 150;

    ServerLevel level() {
        return game.server.overworld();
    }

    /**
     * The type comes from the variable the result is assigned to; because the cast is unchecked, a
     * wrong type fails with ClassCastException at the caller's assignment, and a position with no
     * block entity yields null.
     */
    @SuppressWarnings("unchecked")
    <T> T at(BlockPos pos) {
        return (T) level().getBlockEntity(pos);
    }

    /**
     * Gives exactly one of the item so the placement that follows uses it; ids get the mod
     * namespace prefixed, so callers pass the bare name.
     */
    void put(String id, BlockPos pos, Direction front) {
        game.give("blockbyte:" + id, 1);
        game.place(pos, front);
    }

    /**
     * Uses the block with the flag false; the same call with true is what ejects a miner's modules
     * in the first test.
     */
    void use(String id, BlockPos pos) {
        game.give("blockbyte:" + id, 1);
        game.use(pos, false);
    }

    /**
     * HUD lines put any tracker line before the line for the aimed block, so the last entry is the
     * aimed block's; an empty HUD would throw IndexOutOfBoundsException.
     */
    String hud(BlockPos pos) {
        game.look(pos);
        List<String> lines = ClientDriver.hudText();
        return lines.get(lines.size() - 1);
    }

    @Test
    void minersAreServicedUpgradedAndEjected() {
        ServerPlayer alice = game.join("Alice");
        put("miner_tier_2", MINER, Direction.NORTH);
        CryptoMinerBlockEntity miner = at(MINER);
        // The player who placed the miner becomes its owner.
        assertEquals(alice.getUUID(), miner.getOwnerUuid());
        // Joining makes Bob the acting player until game.as switches back, so the next use is his
        // and is refused.
        ServerPlayer bob = game.join("Bob");
        use("maintenance_kit", MINER);
        assertTrue(shown(bob).contains("You don't have access to service this machine."));

        game.as("Alice");
        use("overclock_chip_mk2", MINER);
        game.give("blockbyte:overclock_module", 3);
        // A tier-2 miner has two upgrade slots: the first two uses install modules and the third
        // is refused, leaving one module in the inventory.
        for (int i = 0; i < 3; i++) game.use(MINER, false);
        use("maintenance_kit", MINER);
        assertEquals(CryptoMinerBlockEntity.PASTE_TICKS, miner.getThermalPasteTicks());
        use("thermal_gel", MINER);
        // Comparing the whole list checks order and that nothing else was said: the welcome line
        // sent on joining comes first, and the Mk2 chip was refused for missing research rather
        // than installed.
        assertEquals(List.of("Welcome! A guide book has been added to your inventory.",
                "Needs the Silicon Binning research.",
                "Installed Overclock Module (1/2 slots used).", "Installed Overclock Module (2/2 slots used).",
                "All 2 upgrade slots are full.",
                "Miner serviced: condition 100% and fresh thermal paste.", "Thermal gel applied. Condition: 100.0%"),
                shown(alice));

        // With the flag true the use ejects every installed module back to the player.
        game.use(MINER, true);
        assertTrue(miner.getInstalledModules().isEmpty());
        // Three pristine modules: the one refused for lack of a slot plus the two ejected.
        assertEquals(3, InventoryUtil.countPristine(alice, BlockByteItems.OVERCLOCK_MODULE));
        assertTrue(shown(alice).contains("Ejected 2 upgrades."));
    }

    @Test
    void minersWearAndHeatWhileMiningAndDropWithTheirModules() {
        game.join("Alice");
        put("mining_controller", CONTROLLER, Direction.NORTH);
        put("crypto_miner", MINER, Direction.NORTH);
        put("solar_panel", CONTROLLER.above(), Direction.NORTH);
        put("solar_panel", MINER.above(), Direction.NORTH);
        put("solar_panel", CONTROLLER.relative(Direction.WEST), Direction.NORTH);
        use("overclock_module", MINER);
        // At 20 ticks a second this is 600 ticks, thirty seconds of overclocked mining.
        game.ticks(20 * 30);
        CryptoMinerBlockEntity miner = at(MINER);
        assertTrue(level().getBlockState(MINER).getValue(CryptoMinerBlock.ACTIVE));
        assertTrue(miner.getTempCelsius() > 80);
        assertTrue(miner.getCondition() < 100);

        // Opens the miner's screen; the power button is labelled with the current state, so
        // clicking "Power: On" switches it off.
        game.use(MINER, false);
        ClientDriver.click("Power: On");
        // The enabled flag changes at the click, while the ACTIVE block state is read only after
        // 20 more ticks.
        assertFalse(miner.isEnabled());
        game.ticks(20);
        assertFalse(level().getBlockState(MINER).getValue(CryptoMinerBlock.ACTIVE));
        // Closing the screen lets the HUD draw again, since nothing is drawn over an open screen.
        ClientDriver.escape();
        assertEquals("Miner: switched off", hud(MINER));

        game.breakBlock(MINER);
        // Relies on the miner's own item being the first drop recorded.
        ItemStack drop = level().drops.get(0);
        assertTrue(drop.is(BlockByteBlocks.CRYPTO_MINER.asItem()));
        // The installed module travels with the dropped item in its MINER_DATA component.
        assertEquals(List.of("OVERCLOCK"), drop.get(BlockByteComponents.MINER_DATA).modules());
    }

    @Test
    void generatorBurnsFuelOnlyWhileAControllerAsksAndPowersIt() {
        ServerPlayer alice = game.join("Alice");
        // South of where the controller goes later, so the generator already touches it once the
        // controller is placed.
        BlockPos pos = CONTROLLER.relative(Direction.SOUTH);
        put("basic_generator", pos, Direction.SOUTH);
        game.use(pos, false);
        // One tick lets the opened screen reach the client before its text is read.
        game.tick();
        assertEquals("Basic Generator", ClientDriver.screenText().get(0));
        game.give("blockbyte:silicon_wafer", 1);
        // A silicon wafer is not fuel, so shift-clicking it leaves it in the main hand instead of
        // moving it into the generator.
        ClientDriver.shiftClickAt(HAND_X, HAND_Y);
        assertTrue(alice.getItemInHand(InteractionHand.MAIN_HAND).is(BlockByteItems.SILICON_WAFER));
        game.give("minecraft:coal", 8);
        ClientDriver.shiftClickAt(HAND_X, HAND_Y);
        BasicGeneratorBlockEntity generator = at(pos);
        assertEquals(8, generator.getFuel().getCount());
        // A hundred ticks with no controller around burn nothing: the count stays at 8 and the
        // screen reports idle.
        game.ticks(100);
        assertEquals(8, generator.getFuel().getCount());
        assertTrue(ClientDriver.screenText().contains("Idle: no power needed"));
        ClientDriver.escape();

        put("mining_controller", CONTROLLER, Direction.NORTH);
        put("crypto_miner", MINER, Direction.NORTH);
        game.ticks(60);
        // Once the controller and miner ask for power, one coal burns within 60 ticks, leaving 7,
        // and the generator reports 250 W.
        assertEquals(7, generator.getFuel().getCount());
        assertEquals(250, generator.getPowerOutputWatts());
        MiningControllerBlockEntity controller = at(CONTROLLER);
        assertEquals(ControllerState.ONLINE, controller.getState());
        assertEquals(40, controller.getPowerSplit()[2]);
        assertTrue(hud(pos).startsWith("Generator: running"));

        // Broken, it drops itself and the fuel it holds.
        game.breakBlock(pos);
        // The drops are searched rather than indexed, so their order is not assumed.
        assertTrue(level().drops.stream().anyMatch(s -> s.is(Items.COAL) && s.getCount() == 7));
    }

    @Test
    void batteryChargesFromSurplusAndCoversDemand() {
        game.join("Alice");
        BlockPos pos = CONTROLLER.relative(Direction.WEST);
        put("mining_controller", CONTROLLER, Direction.NORTH);
        put("crypto_miner", MINER, Direction.NORTH);
        put("battery_cabinet", pos, Direction.NORTH);
        // Each of the three blocks gets a panel on top; their output beyond the miner's needs is
        // what charges the battery.
        for (BlockPos p : List.of(CONTROLLER, MINER, pos)) put("solar_panel", p.above(), Direction.NORTH);
        game.ticks(20 * 10);
        BatteryCabinetBlockEntity battery = at(pos);
        double charged = battery.getStoredJoules();
        // After 200 ticks more than 100 J are stored, yet the HUD still shows 0%, so this charge
        // is a small fraction of the battery's capacity.
        assertTrue(charged > 100);
        game.use(pos, false);
        game.tick();
        assertEquals("Battery Cabinet", ClientDriver.screenText().get(0));
        ClientDriver.escape();
        assertEquals("Battery 0%, charging", hud(pos));

        // With the three panels gone the battery is the only source, so the controller stays
        // ONLINE only by drawing it down.
        for (BlockPos p : List.of(CONTROLLER, MINER, pos)) game.breakBlock(p.above());
        game.ticks(40);
        MiningControllerBlockEntity controller = at(CONTROLLER);
        assertEquals(ControllerState.ONLINE, controller.getState());
        assertTrue(battery.getStoredJoules() < charged);
        assertEquals("Battery 0%, draining", hud(pos));
    }

    @Test
    void solarAndWindFollowSkyTimeAndWeather() {
        game.join("Alice");
        BlockPos panel = new BlockPos(0, 64, 0);
        put("solar_panel", panel, Direction.NORTH);
        game.ticks(20);
        SolarPanelBlockEntity solar = at(panel);
        // One panel in clear daytime gives 20 W; full rain brings it down to 8 W.
        assertEquals(20, solar.getOutputWatts(), 1e-9);
        level().setRainLevel(1);
        game.ticks(20);
        assertEquals(8, solar.getOutputWatts(), 1e-9);
        // With the sun angle at 180 the panel reports night and 0 W.
        level().setSunAngle(180);
        game.ticks(20);
        assertEquals("Solar panel: 0 W (night)", hud(panel));
        level().setSunAngle(0);
        level().setRainLevel(0);
        // A golden rig directly above blocks the sky, which the panel reports apart from night.
        put("golden_rig", panel.above(), Direction.NORTH);
        game.ticks(20);
        assertEquals("Solar panel: 0 W (no open sky)", hud(panel));

        // A turbine needs room for its whole mast; it stands on a controller, which counts its watts.
        BlockPos base = new BlockPos(5, 64, 5);
        put("mining_controller", base.below(), Direction.NORTH);
        // The rig three blocks above the base is inside the mast's space, so the turbine placed
        // next is refused and the base stays air.
        put("golden_rig", base.above(3), Direction.NORTH);
        put("wind_turbine", base, Direction.NORTH);
        assertTrue(level().getBlockState(base).isAir());
        game.breakBlock(base.above(3));
        put("wind_turbine", base, Direction.NORTH);
        assertTrue(WindTurbineBlock.isComplete(level(), base));
        game.ticks(40);
        // The turbine's block entity is a SolarPanelBlockEntity, and the controller below counts
        // its watts as connected solar watts, matched within 0.1 W.
        SolarPanelBlockEntity turbine = at(base);
        double calm = turbine.getOutputWatts();
        assertTrue(calm > 0);
        assertEquals(calm, ((MiningControllerBlockEntity) at(base.below())).getConnectedSolarWatts(), 0.1);
        // Aiming at a mast part two blocks up shows the turbine's line with its watts rounded to a
        // whole number.
        assertEquals("Wind turbine: " + Math.round(calm) + " W", hud(base.above(2)));
        level().setRainLevel(1);
        level().setThunderLevel(1);
        game.ticks(20);
        // Full rain and full thunder raise the output above one and a half times the calm value.
        assertTrue(turbine.getOutputWatts() > calm * 1.5);

        level().drops.clear();
        // Breaking one mast part clears every part from the base to four blocks up, five blocks in
        // all, and yields exactly one drop.
        game.breakBlock(base.above(2));
        for (int part = 0; part <= 4; part++) assertTrue(level().getBlockState(base.above(part)).isAir());
        assertEquals(1, level().drops.size());
    }

    @Test
    void goldenRigBoughtInTheShopCountsInTheStats() {
        ServerPlayer alice = game.join("Alice");
        BlockPos terminal = new BlockPos(0, 64, 0);
        put("exchange_terminal", terminal, Direction.NORTH);
        // Cash is held in cents, so this is 100,000.00 BCE, the price the purchase message shows.
        BlockByteBank.addCash(alice.getUUID(), 100_000_00);
        game.use(terminal, false);
        ClientDriver.click("Catalog");
        ClientDriver.clickAt(260, 107);
        ClientDriver.type("golden rig");
        ClientDriver.clickAt(418, 130);
        // The same coordinates TerminalTest clicks as the catalog's checkout button.
        ClientDriver.clickAt(419, 262);
        game.ticks(20);
        assertTrue(shown(alice).contains("Bought 1x Golden Rig for 100,000.00 BCE."));
        // The purchase itself counts toward the golden rig stat; no rig is placed here.
        assertEquals(1, StatsManager.get(alice.getUUID()).goldenRigs);
    }
}
