/*
 * Exercises the mod's machines and client screens through a driven game. It covers the chip press
 * panel, fuel, access and auto-eject, the news board, the guide book and onboarding tracker,
 * block-find and sell-order toasts, item tooltips and salvage loot pools. Tests act as the current
 * player by giving items, placing blocks and clicking screen buttons by label, then read back what
 * the client shows. screen, hud and toasts flatten the client's text into " | "-joined strings for
 * matching. pressWithQuartz and rig build scenes that several tests share.
 */
package com.solreno.blockbyte;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.blocks.entity.ChipPressBlockEntity;
import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.economy.MarketSimulation;
import com.solreno.blockbyte.economy.SellOrders;
import com.solreno.blockbyte.items.BlockByteItems;
import com.solreno.blockbyte.items.CashVoucherItem;
import com.solreno.blockbyte.progression.ResearchManager;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.Fmt;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootTable;

import org.junit.jupiter.api.Test;

import standin.ClientDriver;

class MachinesTest extends GameTestBase {
    private static final BlockPos PRESS = new BlockPos(0, 64, 0);
    /**
     * A field initializer, so the baseline is taken when the test instance is created, before the
     * test body joins anyone.
     */
    private final int toastsBefore = Minecraft.getInstance().gui.toastManager().toasts.size();

    private String screen() {
        return String.join(" | ", ClientDriver.screenText());
    }

    private String hud() {
        return String.join(" | ", ClientDriver.hudText());
    }

    private List<String> toasts() {
        return Minecraft.getInstance().gui.toastManager().toasts.stream().skip(toastsBefore)
                .map(t -> String.join(" | ", ClientDriver.toastText(t))).toList();
    }

    /**
     * Scans every slot and returns the first matching stack, or ItemStack.EMPTY when none matches,
     * so callers can use isEmpty or getCount without a null check.
     */
    private static ItemStack find(ServerPlayer p, Item item) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) return p.getInventory().getItem(i);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Order matters: the press must be placed and the coal and quartz must be in the inventory
     * before use opens its panel. Insert then loads the quartz and + Fuel loads the coal.
     */
    private ChipPressBlockEntity pressWithQuartz(int quartz) {
        game.give("blockbyte:chip_press", 1);
        game.place(PRESS, Direction.NORTH);
        game.give("minecraft:coal", 1);
        game.give("minecraft:quartz", quartz);
        game.use(PRESS, false);
        ClientDriver.click("Insert");
        ClientDriver.click("+ Fuel");
        return (ChipPressBlockEntity) game.server.overworld().getBlockEntity(PRESS);
    }

    /** A mining rig of the acting player: controller, miner and a solar panel, the grid paid in cash. */
    private void rig(ServerPlayer owner) {
        // 10,000 cents, that is 100.00 BCE; addCash counts in cents, the same unit as the 500
        // cents of a 5.00 BCE voucher below.
        BlockByteBank.addCash(owner.getUUID(), 10_000);
        game.give("blockbyte:mining_controller", 1);
        // The rig sits ten blocks along z from PRESS: the controller, a miner beside it on x, and
        // a solar panel on top of the controller.
        game.place(new BlockPos(0, 64, 10), Direction.NORTH);
        game.give("blockbyte:crypto_miner", 1);
        game.place(new BlockPos(1, 64, 10), Direction.NORTH);
        game.give("blockbyte:solar_panel", 1);
        game.place(new BlockPos(0, 65, 10), Direction.NORTH);
    }

    @Test
    void chipPressPanelLoadsPressesAndCollectsWhileItsScreenRefreshes() {
        ServerPlayer alice = game.join("Alice");
        ChipPressBlockEntity press = pressWithQuartz(2);
        // Insert moved both quartz out of the inventory, so no quartz stack is left.
        assertTrue(find(alice, BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:quartz"))).isEmpty());
        game.ticks(10);
        // The screen text is passed as the failure message, so a mismatch shows what was rendered.
        assertTrue(screen().contains("16 strokes | Stamping..."), screen());
        game.ticks(35);
        // After 35 more ticks the stroke count shown falls from 16 to 15.
        assertTrue(screen().contains("15 strokes"), screen());
        ClientDriver.click("Collect");
        game.tick();
        // Collect hands over the one finished wafer. Of the two quartz inserted, one is still
        // waiting in the input.
        assertEquals(1, find(alice, BlockByteItems.SILICON_WAFER).getCount());
        assertEquals(1, press.getInputItem().getCount());
    }

    @Test
    void chipPressRefusesStrangersAndPressesNothingWithoutFuel() {
        game.join("Alice");
        game.give("blockbyte:chip_press", 1);
        game.place(PRESS, Direction.NORTH);
        game.give("minecraft:quartz", 1);
        game.use(PRESS, false);
        // Quartz is loaded but no coal was given, so after 60 ticks the HUD for the looked-at
        // press reports no fuel.
        ClientDriver.click("Insert");
        ClientDriver.escape();
        game.ticks(60);
        game.look(PRESS);
        assertTrue(hud().contains("Chip Press: no fuel"), hud());
        // Bob becomes the actor and holds coal, but his use of Alice's press is refused and no
        // screen opens.
        ServerPlayer bob = game.join("Bob");
        game.give("minecraft:coal", 1);
        game.use(PRESS, false);
        assertTrue(shown(bob).contains("You don't have access to view this machine."));
        assertNull(Minecraft.getInstance().gui.screen());
    }

    @Test
    void chipPressOutputGoesIntoTheChestBesideItOnlyWithAutoEject() {
        ServerPlayer alice = game.join("Alice");
        game.give("minecraft:chest", 1);
        // The chest goes directly below the press position before the press is built.
        game.place(PRESS.below(), Direction.NORTH);
        ChipPressBlockEntity press = pressWithQuartz(1);
        ChestBlockEntity chest = (ChestBlockEntity) game.server.overworld().getBlockEntity(PRESS.below());
        // Without auto_eject, the finished wafer stays in the output slot even with a chest
        // attached.
        game.ticks(60);
        assertEquals(1, press.getOutput().getCount());
        // 1700 XP covers the three nodes, unlocked in order up to auto_eject. Ten ticks later the
        // output has moved into the chest's first slot.
        ResearchManager.addXp(alice.getUUID(), 1700, Component.literal("test"));
        for (String node : List.of("rapid_stamping", "thermal_scavenging", "auto_eject")) {
            assertTrue(ResearchManager.unlockNode(alice, node));
        }
        game.ticks(10);
        assertTrue(press.getOutput().isEmpty());
        assertTrue(chest.getItem(0).is(BlockByteItems.SILICON_WAFER));
    }

    @Test
    void newsBoardShowsThePriceAndHeadlinesAndFollowsTheMarket() {
        game.join("Alice");
        game.give("blockbyte:news_board", 1);
        game.place(PRESS, Direction.SOUTH);
        // After 41 ticks the board renders the price and the calm default headline, wrapped over
        // two lines.
        game.ticks(41);
        String price = Fmt.price(MarketSimulation.getCurrentPrice());
        assertEquals("BBY " + price + " BCE | No news yet. The | market is calm.",
                String.join(" | ", ClientDriver.renderBlockEntities()));
        game.command("/bby admin event bull_run");
        // After 640 ticks of the bull run the price must differ. The board must show the new price
        // followed by the event headline.
        game.ticks(640);
        String board = String.join(" ", ClientDriver.renderBlockEntities());
        assertNotEquals(price, Fmt.price(MarketSimulation.getCurrentPrice()));
        assertTrue(board.startsWith("BBY " + Fmt.price(MarketSimulation.getCurrentPrice()) + " BCE > Bull run! BBY"), board);
    }

    @Test
    void guideBookTabsRecipesAndTrackerToggle() {
        ServerPlayer alice = game.join("Alice");
        game.useItem();
        assertTrue(screen().startsWith("Player's Guide"));
        ClientDriver.click("Power");
        assertTrue(screen().contains("Burns fuel for power"), screen());
        ClientDriver.click("Start");
        assertTrue(screen().contains("1 | Place a Mining Controller"));
        // Clicks by screen coordinates instead of a label; afterwards the screen shows the Data
        // Cable recipe.
        ClientDriver.clickAt(185, 151);
        assertTrue(screen().contains("1 | Recipe: Data Cable"), screen());
        // The first toggle turns the tracker off. The immediate second click is rate limited,
        // answered with "Slow down!", and leaves the tracker off.
        ClientDriver.click("Tracker: On");
        assertTrue(StatsManager.get(alice.getUUID()).trackerOff);
        ClientDriver.click("Tracker: Off");
        assertTrue(shown(alice).contains("Slow down! Try again in a moment."));
        assertTrue(StatsManager.get(alice.getUUID()).trackerOff);
        ClientDriver.escape();
        game.ticks(5);
        // With the tracker off, the HUD carries no "Next:" line once the screen is closed.
        assertFalse(hud().contains("Next:"), hud());
    }

    @Test
    void onboardingTrackerFollowsTheStepsTaken() {
        ServerPlayer alice = game.join("Alice");
        game.useItem();
        ClientDriver.escape();
        game.tick();
        // The tracker follows the inventory and the world. Each change is given 40 ticks, the
        // inventory scan's interval, before the HUD is read again.
        assertEquals("Next: place a Mining Controller", hud());
        game.give("blockbyte:mining_controller", 1);
        game.ticks(40);
        assertEquals("Next: cable a Crypto Miner to it", hud());
        rig(alice);
        game.ticks(40);
        assertEquals("Next: sell BBY at an Exchange Terminal", hud());
    }

    @Test
    void blockFindAndFilledSellOrderToasts() {
        ServerPlayer alice = game.join("Alice");
        rig(alice);
        game.command("/bby admin blockfind Alice");
        game.ticks(40);
        // The toast list is printed on failure; the toast body goes on with the amount found.
        assertTrue(toasts().get(0).startsWith("Block found! | You found "), toasts().toString());
        double price = MarketSimulation.getCurrentPrice();
        // An order below the market price is refused, so no order is stored (0.0) and the player
        // is told the price must be above the market.
        SellOrders.set(alice, price - 1);
        assertEquals(0.0, SellOrders.orderOf(alice));
        // One cent above market, then a bull run. Within 600 ticks the order fills, clears back to
        // 0.0, and a "Sold ... BBY | +... BCE" toast appears.
        SellOrders.set(alice, price + 0.01);
        game.command("/bby admin event bull_run");
        game.ticks(600);
        assertEquals(0.0, SellOrders.orderOf(alice));
        assertTrue(toasts().stream().anyMatch(t -> t.matches("Sold [0-9.]+ BBY \\| \\+[0-9.]+ BCE")), toasts().toString());
        assertTrue(shown(alice).stream().anyMatch(s -> s.startsWith("The sell price must be above the market price")));
    }

    @Test
    void tooltipsShowTheirLines() {
        ServerPlayer alice = game.join("Alice");
        game.give("blockbyte:crypto_miner", 1);
        game.place(PRESS, Direction.NORTH);
        game.give("blockbyte:overclock_module", 1);
        // Using the miner while holding the overclock module installs it. Breaking the miner then
        // drops an item whose tooltip keeps the condition and the upgrade.
        game.use(PRESS, false);
        game.breakBlock(PRESS);
        BlockByteBank.addCash(alice.getUUID(), 1000);
        game.command("/bby withdraw 5");
        // Withdrawing 5 BCE from the 1000 cents yields a voucher worth 500 cents, checked at the
        // end.
        ItemStack voucher = find(alice, BlockByteItems.CASH_VOUCHER);
        // Map.of gives no iteration order, which is fine because each stack is checked on its own.
        // Each expected text is a prefix, so further tooltip lines are allowed.
        Map<ItemStack, String> tips = Map.of(
                game.server.overworld().drops.get(0), "Crypto Miner | Condition: 100% | Upgrade: Overclock Module",
                voucher, "Cash Voucher (5.00 BCE) | Value: 5.00 BCE | Right-click to add it to your cash",
                new ItemStack(BlockByteItems.CASH_VOUCHER), "Cash Voucher | Blank voucher, worth nothing",
                new ItemStack(BlockByteItems.EFFICIENCY_MODULE), "Efficiency Module | Miner upgrade | -15% power draw"
                        + " and a little cooling | Use on a Crypto Miner to install; sneak-use it with an empty hand to eject",
                new ItemStack(BlockByteItems.CONDUCTIVE_ALLOY), "Conductive Alloy | Salvage | ",
                new ItemStack(BlockByteItems.RIG_LOCK_MK3), "Rig Lock Mk3 | Makes the guarded controller very hard"
                        + " or impossible to hack | Use on a Mining Controller to install",
                new ItemStack(BlockByteItems.HARDWARE_WALLET), "Hardware Wallet | A pocket exchange terminal | Right-click to open your wallet",
                new ItemStack(BlockByteItems.GUIDE_BOOK), "Guide Book | Everything about mining, power and trading | Right-click to read",
                new ItemStack(BlockByteItems.MAINTENANCE_KIT), "Maintenance Kit | Repairs a Crypto Miner to 100% condition"
                        + " | Applies fresh thermal paste | Use on a Crypto Miner");
        tips.forEach((stack, expected) -> {
            // Tooltip lines are joined with " | "; the trailing separator in the alloy entry only
            // requires a third line to follow.
            String tip = String.join(" | ", stack.getTooltipLines(Item.TooltipContext.EMPTY, alice, TooltipFlag.NORMAL)
                    .stream().map(Component::getString).toList());
            assertTrue(tip.startsWith(expected), tip);
        });
        assertEquals(500, CashVoucherItem.getVoucherAmount(voucher));
    }

    @Test
    void salvagePoolGoesOnlyIntoTheNamedVanillaChests() {
        ReloadableServerRegistries.Holder tables = game.server.reloadableRegistries();
        // Exactly one pool is expected in the dungeon and ancient city tables, and none in buried
        // treasure or in the mod's own salvage/common table.
        assertEquals(1, tables.getLootTable(key("minecraft", "chests/simple_dungeon")).pools.size());
        assertEquals(1, tables.getLootTable(key("minecraft", "chests/ancient_city")).pools.size());
        assertEquals(0, tables.getLootTable(key("minecraft", "chests/buried_treasure")).pools.size());
        assertEquals(0, tables.getLootTable(key("blockbyte", "salvage/common")).pools.size());
    }

    /**
     * Builds a loot table key from a namespace and a path, e.g. minecraft:chests/simple_dungeon.
     */
    private static ResourceKey<LootTable> key(String ns, String path) {
        return ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(ns, path));
    }
}
