/*
 * Holds the handbook's crafting recipes as 3x3 grids keyed by output item id. The static
 * initializer fills the map once, through the grid helper. Each call turns three row strings and
 * alternating character and id pairs into a Grid. The map is a LinkedHashMap, so it keeps the
 * order in which the recipes are registered.
 */
package com.solreno.blockbyte.client.handbook;

import java.util.LinkedHashMap;
import java.util.Map;

/** Crafting grids shown in the handbook. Ingredients are item-id strings. */
public final class HandbookRecipes {
  /** A 3x3 crafting grid. {@code key} maps a row character to an item id;
   *  space (or a missing key) is an empty cell. */
  public record Grid(String output, int count, String[] rows, Map<Character, String> key) {
    /** Ingredient id for the cell at {@code (row, col)}, or null when empty. */
    public String at(int row, int col) {
      // Rows or columns beyond the stored strings read as empty, so a short row string returns
      // null rather than throwing.
      if (row >= rows.length) return null;
      String r = rows[row];
      if (col >= r.length()) return null;
      char c = r.charAt(col);
      // A space is empty without consulting the key, and any other character absent from the key
      // also yields null from Map.get; e.g. in the data_cable grid, at(0,1) reads 'N' and gives
      // minecraft:iron_nugget, while at(0,0) is a space and gives null.
      return c == ' ' ? null : key.get(c);
    }
  }

  /**
   * Iteration follows registration order; registering an output id twice would replace its grid
   * but keep its first position.
   */
  public static final Map<String, Grid> GRIDS = new LinkedHashMap<>();

  static {
    grid("blockbyte:mining_controller", 1, "IRI", "DBD", "IRI",
        'I', "minecraft:iron_ingot", 'R', "minecraft:redstone",
        'D', "blockbyte:data_cable", 'B', "minecraft:copper_block");
    grid("blockbyte:crypto_miner", 1, "ICI", "RDR", "ICI",
        'I', "minecraft:iron_ingot", 'C', "minecraft:copper_ingot",
        'R', "minecraft:redstone", 'D', "blockbyte:data_cable");
    grid("blockbyte:basic_generator", 1, "IFI", "CDC", "IRI",
        'I', "minecraft:iron_ingot", 'F', "minecraft:furnace",
        'C', "minecraft:copper_ingot", 'D', "blockbyte:data_cable",
        'R', "minecraft:redstone");
    grid("blockbyte:exchange_terminal", 1, "GGG", "IRI", "IDI",
        'G', "minecraft:glass_pane", 'I', "minecraft:iron_ingot",
        'R', "minecraft:redstone", 'D', "blockbyte:data_cable");
    // One craft yields eight cables; the four corners are spaces and stay empty.
    grid("blockbyte:data_cable", 8, " N ", "CRC", " N ",
        'N', "minecraft:iron_nugget", 'C', "minecraft:copper_ingot",
        'R', "minecraft:redstone");
    grid("blockbyte:battery_cabinet", 1, "ICI", "RBR", "IDI",
        'I', "minecraft:iron_ingot", 'C', "minecraft:copper_ingot",
        'R', "minecraft:redstone_block", 'B', "blockbyte:blank_pcb",
        'D', "blockbyte:data_cable");
    grid("blockbyte:solar_panel", 1, "GGG", "LDL", "CIC",
        'G', "minecraft:glass", 'L', "minecraft:lapis_lazuli",
        'D', "blockbyte:data_cable", 'C', "minecraft:copper_ingot",
        'I', "minecraft:iron_ingot");
    grid("blockbyte:chip_press", 1, "IFI", "IPI", "SSS",
        'I', "minecraft:iron_ingot", 'F', "minecraft:furnace",
        'P', "minecraft:piston", 'S', "minecraft:smooth_stone");
  }

  /**
   * keys must alternate Character and String; a wrong type or an odd-length array throws during
   * class initialisation, because of the casts and the i + 1 index.
   */
  private static void grid(String output, int count, String r0, String r1, String r2, Object... keys) {
    Map<Character, String> key = new LinkedHashMap<>();
    for (int i = 0; i < keys.length; i += 2) {
      key.put((char) keys[i], (String) keys[i + 1]);
    }
    // Every grid gets exactly three rows, and the grid keeps the key map built here.
    GRIDS.put(output, new Grid(output, count, new String[]{r0, r1, r2}, key));
  }

  private HandbookRecipes() {}
}
