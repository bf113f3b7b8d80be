/*
 * Holds the fixed chip press recipes as a map from input item id to output item id, filled once
 * when the class loads and iterated in the order the entries are put.
 */
package com.solreno.blockbyte.economy;

import java.util.LinkedHashMap;
import java.util.Map;

/** Chip press recipes: input item id to output item id. */
public final class ChipPressRecipes {

    /**
     * LinkedHashMap keeps insertion order, so anything that loops over the recipes sees quartz
     * first and the quantum chip last.
     */
    public static final Map<String, String> RECIPES = new LinkedHashMap<>();

    static {
        RECIPES.put("minecraft:quartz", "blockbyte:silicon_wafer");
        RECIPES.put("minecraft:copper_ingot", "blockbyte:blank_pcb");
        RECIPES.put("blockbyte:raw_basic_chip", "blockbyte:basic_chip");
        RECIPES.put("blockbyte:raw_advanced_chip", "blockbyte:advanced_chip");
        RECIPES.put("blockbyte:raw_cryo_chip", "blockbyte:cryo_chip");
        RECIPES.put("blockbyte:raw_quantum_chip", "blockbyte:quantum_chip");
    }

    private ChipPressRecipes() {
    }
}
