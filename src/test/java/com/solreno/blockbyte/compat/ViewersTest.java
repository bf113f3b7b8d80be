/*
 * Checks what the JEI and REI plugins register by comparing one summary string from each of
 * Viewers.jei and Viewers.rei against text built from the chip press recipe count and the salvage
 * info. One test adds a recipe for an item that has no registration and checks that both viewers
 * leave it out.
 */
package com.solreno.blockbyte.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.GameTestBase;
import com.solreno.blockbyte.economy.ChipPressRecipes;

import org.junit.jupiter.api.Test;

import standin.Viewers;

/** The JEI and REI plugins, started at client start as their viewers start them. */
class ViewersTest extends GameTestBase {
    /**
     * The expected info entry is these two pieces; JEI joins them directly, while REI puts
     * "Salvage / " between them.
     */
    private static final String SALVAGE = "Thermal Gel, Conductive Alloy, Quantum Fragment, High-Purity Silicon: \"";
    private static final String SOURCE = "Found in loot around the world. Sells at the Exchange Terminal.\"";

    @Test
    void jeiPluginRegistersTheChipPressTheSalvageInfoAndTheGeneratorFuels() {
        assertEquals("JEI 1 plugin(s): categories [blockbyte:chip_press \"Chip Press\" " + ChipPressRecipes.RECIPES.size()
                + " recipes], catalysts [blockbyte:chip_press <- blockbyte:chip_press; minecraft:fuel <- "
                + "blockbyte:basic_generator], info [" + SALVAGE + SOURCE + "]", Viewers.jei());
    }

    @Test
    void reiPluginRegistersTheChipPressAndTheSalvageInfo() {
        // REI shows one display per recipe, so the category and the display count both equal the
        // recipe count.
        int n = ChipPressRecipes.RECIPES.size();
        assertEquals("REI 1 plugin(s): categories [blockbyte:plugins/chip_press \"Chip Press\" " + n + " displays], displays "
                + n + ", workstations [blockbyte:plugins/chip_press <- blockbyte:chip_press], info [" + SALVAGE
                + "Salvage / " + SOURCE + "]", Viewers.rei());
    }

    @Test
    void aRecipeNamingAnUnregisteredItemIsLeftOut() {
        // RECIPES is a shared static map, so the extra entry is removed in finally to keep other
        // tests' counts right; its key names an item that no registry holds, so each viewer is
        // expected to count one recipe less.
        ChipPressRecipes.RECIPES.put("blockbyte:no_such_chip", "blockbyte:basic_chip");
        try {
            int n = ChipPressRecipes.RECIPES.size() - 1;
            assertTrue(Viewers.jei().contains("\"Chip Press\" " + n + " recipes"));
            assertTrue(Viewers.rei().contains("displays " + n + ","));
        } finally {
            ChipPressRecipes.RECIPES.remove("blockbyte:no_such_chip");
        }
    }
}
