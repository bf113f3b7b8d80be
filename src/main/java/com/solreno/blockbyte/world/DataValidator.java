/*
 * Confirms that the mod's data files loaded on a running server and logs the outcome once. Each
 * listed recipe is looked up in the server's recipe manager. Every registered block in the
 * "blockbyte" namespace is checked for a resolvable loot table, and so are the two salvage tables.
 * All failures go into one list, so a single info or error line reports everything.
 */
package com.solreno.blockbyte.world;

import com.solreno.blockbyte.BlockByte;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;

/** Checks that every expected recipe and block loot table is loaded, and logs what is missing. */
public final class DataValidator {

    /**
     * Paths passed to BlockByte.id; a recipe not listed here is never checked.
     */
    private static final List<String> RECIPES = List.of(
            "basic_generator", "battery_cabinet", "blank_pcb", "chip_press", "conductive_alloy",
            "cryo_cooling_module", "crypto_miner", "data_cable", "efficiency_module", "exchange_terminal",
            "guide_book", "hardware_wallet", "hash_optimizer_module", "high_purity_silicon",
            "maintenance_kit", "mining_controller", "network_wrench", "overclock_module",
            "quantum_fragment", "raw_advanced_chip", "raw_basic_chip", "raw_cryo_chip", "raw_quantum_chip",
            "reliability_module", "silicon_wafer", "solar_panel", "thermal_gel", "wind_turbine",
            "hacking_device", "rig_alarm", "rig_lock_mk1", "rig_lock_mk2", "rig_lock_mk3",
            "overclock_chip_mk1", "overclock_chip_mk2", "overclock_chip_mk3",
            "cooling_fan_mk1", "cooling_fan_mk2", "liquid_cooling_kit", "news_board");

    private DataValidator() {}

    public static void validate(MinecraftServer server) {
        List<String> missing = new ArrayList<>();

        for (String r : RECIPES) {
            if (server.getRecipeManager().byKey(ResourceKey.create(Registries.RECIPE, BlockByte.id(r))).isEmpty()) {
                missing.add("recipe " + r);
            }
        }

        // Every block of our own should have a loaded loot table; a block without one is reported too.
        for (Block block : BuiltInRegistries.BLOCK) {
            // Blocks from other namespaces are skipped, so only this mod's blocks can be reported.
            if (!BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("blockbyte")) continue;
            ResourceKey<LootTable> key = block.getLootTable().orElse(null);
            // A block passes only if it has a loot table key and that key resolves to something
            // other than LootTable.EMPTY, which the lookup gives for an absent table.
            if (key != null && server.reloadableRegistries().getLootTable(key) != LootTable.EMPTY) continue;
            missing.add("loot table for " + BuiltInRegistries.BLOCK.getKey(block));
        }

        for (ResourceKey<LootTable> t : List.of(BlockByteLootModifiers.SALVAGE_COMMON, BlockByteLootModifiers.SALVAGE_RARE)) {
            if (server.reloadableRegistries().getLootTable(t) == LootTable.EMPTY) missing.add("loot table " + t.identifier());
        }

        // The success message counts recipes only; loot tables are not counted.
        if (missing.isEmpty()) {
            BlockByte.LOGGER.info("[BlockByte] Data check passed: {} recipes and all block loot tables loaded", RECIPES.size());
        } else {
            BlockByte.LOGGER.error("[BlockByte] Data check FAILED, missing: {}", missing);
        }
    }
}
