/*
 * Builds a fixed table of tradable goods once, when the class loads, and serves read-only lookups
 * over it. Rows are added in source order through the bce and bby helpers, or through add directly
 * for the one fixed-price row, and each row goes into both a list and an id-keyed map. The list
 * order is the catalog index that indexOf returns and the order getCatalog exposes. The map
 * answers getById without scanning. Each mid is a whole number in the row's settlement unit, so no
 * fractional prices are stored.
 */
package com.solreno.blockbyte.economy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopCatalog {

    /**
     * Picks the settlement unit of a row's mid: BCE rows count cents, BBY rows count micro-BBY.
     */
    public enum Currency { BCE, BBY }

    /**
     * One tradable good.
     *
     * @param mid        mid-price in the commodity's SETTLEMENT unit:
     *                   cents for BCE rows, MICRO-BBY for BBY rows
     * @param fixedPrice true for a posted price that never moves
     */
    public record Commodity(String itemId, String category, Currency currency,
                            long mid, boolean fixedPrice) {
        /**
         * Only the currency field decides this; fixedPrice plays no part, so the fixed bby_coin
         * row and the floating miner tiers all report true.
         */
        public boolean isBby() { return currency == Currency.BBY; }
    }

    /** Display order for category tabs. */
    public static final List<String> CATEGORIES = List.of(
            "tech", "ores", "building", "drops", "farming", "food", "gear", "salvage");

    /**
     * Keeps insertion order, which is the index space for indexOf and the iteration order of
     * getCatalog; a repeated id would appear here twice.
     */
    private static final List<Commodity> CATALOG = new ArrayList<>();
    /**
     * On a repeated id the later put replaces the earlier row, so getById would return the last
     * such row while indexOf returns the first.
     */
    private static final Map<String, Commodity> BY_ID = new LinkedHashMap<>();

    /** Mid-prices in CENTS. */
    private static void bce(String id, String category, long midCents) {
        // Every row made here floats (fixedPrice false) and is settled in BCE.
        add(new Commodity(id, category, Currency.BCE, midCents, false));
    }

    /** BBY-settled row: mid-price in MICRO-BBY. */
    private static void bby(String id, String category, long midMicroBby) {
        // Same as bce but settled in BBY, so 1_000_000 here stands for one whole BBY.
        add(new Commodity(id, category, Currency.BBY, midMicroBby, false));
    }

    /**
     * Both structures must be written together; adding to only one would make getById and indexOf
     * disagree.
     */
    private static void add(Commodity c) {
        CATALOG.add(c);
        BY_ID.put(c.itemId(), c);
    }

    static {
        // --- Crypto tech / blockbyte goods --------------------------------
        bce("blockbyte:guide_book",          "tech", 160);
        // Cents: 100 here reads as 1.00 BCE and 160 above as 1.60.
        bce("blockbyte:data_cable",          "tech", 100);
        bce("blockbyte:silicon_wafer",       "tech", 180);
        bce("blockbyte:blank_pcb",           "tech", 220);
        bce("blockbyte:raw_basic_chip",      "tech", 420);
        bce("blockbyte:basic_chip",          "tech", 480);
        bce("blockbyte:raw_advanced_chip",   "tech", 2200);
        bce("blockbyte:advanced_chip",       "tech", 2450);
        bce("blockbyte:raw_cryo_chip",       "tech", 10000);
        bce("blockbyte:cryo_chip",           "tech", 11000);
        bce("blockbyte:quantum_chip",        "tech", 550000);
        bce("blockbyte:network_wrench",      "tech", 2100);
        bce("blockbyte:hardware_wallet",     "tech", 1800);
        bce("blockbyte:chip_press",          "tech", 4000);
        bce("blockbyte:mining_controller",   "tech", 5000);
        bce("blockbyte:exchange_terminal",   "tech", 2900);
        bce("blockbyte:crypto_miner",        "tech", 3500);

        // Coin miner tiers are BBY-settled.
        bby("blockbyte:miner_tier_2",         "tech", 12_000L);
        // Micro-BBY: 90_000 is 0.09 BBY, and the tier-2 row's 12_000 is 0.012 BBY.
        bby("blockbyte:miner_tier_3",         "tech", 90_000L);
        bby("blockbyte:miner_tier_4",         "tech", 500_000L);
        // Fixed-price BBY row.
        add(new Commodity("blockbyte:bby_coin", "tech", Currency.BBY,
                1_000_000L, true));

        // Back to cent-priced rows after the BBY block; the position of each line sets its catalog
        // index.
        bce("blockbyte:basic_generator",      "tech", 3000);
        bce("blockbyte:battery_cabinet",      "tech", 6000);
        bce("blockbyte:solar_panel",          "tech", 1600);
        bce("blockbyte:wind_turbine",         "tech", 2000);
        bce("blockbyte:overclock_module",     "tech", 6000);
        bce("blockbyte:efficiency_module",    "tech", 3000);
        bce("blockbyte:cryo_cooling_module",  "tech", 18000);
        bce("blockbyte:hash_optimizer_module","tech", 8000);
        bce("blockbyte:reliability_module",   "tech", 14000);
        bce("blockbyte:maintenance_kit",      "tech", 1100);

        // --- Raw ores & commodity metals ----------------------------------
        bce("minecraft:coal",            "ores", 120);
        bce("minecraft:raw_copper",      "ores", 180);
        bce("minecraft:copper_ingot",    "ores", 200);
        bce("minecraft:raw_iron",        "ores", 560);
        bce("minecraft:iron_ingot",      "ores", 640);
        bce("minecraft:raw_gold",        "ores", 1800);
        bce("minecraft:gold_ingot",      "ores", 2000);
        bce("minecraft:redstone",        "ores", 240);
        bce("minecraft:lapis_lazuli",    "ores", 280);
        bce("minecraft:quartz",          "ores", 160);
        bce("minecraft:amethyst_shard",  "ores", 300);
        bce("minecraft:glowstone_dust",  "ores", 200);
        bce("minecraft:diamond",         "ores", 9600);
        bce("minecraft:emerald",         "ores", 4800);
        // 120000 cents is 1,200.00 BCE, the largest mid among the ores.
        bce("minecraft:netherite_scrap", "ores", 120000);

        // --- Building materials -------------------------------------------
        bce("minecraft:stone_bricks",   "building", 40);
        bce("minecraft:deepslate_tiles","building", 48);
        bce("minecraft:oak_log",        "building", 80);
        bce("minecraft:spruce_log",     "building", 80);
        bce("minecraft:birch_log",      "building", 80);
        bce("minecraft:glass",          "building", 64);
        bce("minecraft:obsidian",       "building", 2000);
        bce("minecraft:crying_obsidian","building", 4000);
        bce("minecraft:sea_lantern",    "building", 2800);
        bce("minecraft:prismarine_shard","building",250);

        // --- Mob drops ------------------------------------------------------
        bce("minecraft:rotten_flesh",    "drops", 20);
        bce("minecraft:bone",            "drops", 100);
        bce("minecraft:string",          "drops", 150);
        bce("minecraft:feather",         "drops", 80);
        bce("minecraft:leather",         "drops", 300);
        bce("minecraft:spider_eye",      "drops", 200);
        bce("minecraft:gunpowder",       "drops", 640);
        bce("minecraft:slime_ball",      "drops", 960);
        bce("minecraft:ender_pearl",     "drops", 1200);
        bce("minecraft:blaze_rod",       "drops", 1600);
        bce("minecraft:magma_cream",     "drops", 800);
        bce("minecraft:phantom_membrane","drops", 600);
        bce("minecraft:ghast_tear",      "drops", 6400);
        bce("minecraft:shulker_shell",   "drops", 48000);

        // --- Farming ----------------------------------------------------------
        bce("minecraft:wheat",        "farming", 30);
        bce("minecraft:carrot",       "farming", 30);
        bce("minecraft:potato",       "farming", 30);
        bce("minecraft:sugar_cane",   "farming", 40);
        bce("minecraft:paper",        "farming", 42);
        bce("minecraft:apple",        "farming", 60);
        bce("minecraft:pumpkin",      "farming", 60);
        bce("minecraft:egg",          "farming", 30);
        bce("minecraft:honeycomb",    "farming", 200);

        // --- Food ---------------------------------------------------------------
        bce("minecraft:bread",           "food", 90);
        bce("minecraft:baked_potato",    "food", 34);
        bce("minecraft:cooked_beef",     "food", 280);
        bce("minecraft:golden_carrot",   "food", 960);
        bce("minecraft:golden_apple",    "food", 6400);
        // 640000 cents is 6,400.00 BCE, far above the plain golden apple's 64.00.
        bce("minecraft:enchanted_golden_apple", "food", 640000);

        // --- Odds & ends ----------------------------------------------------------
        bce("minecraft:saddle",          "gear", 1500);
        bce("minecraft:name_tag",        "gear", 60);
        bce("minecraft:experience_bottle","gear", 1600);
        bce("minecraft:totem_of_undying","gear", 400000);
        bce("minecraft:elytra",          "gear", 1600000);
        // 8000000 cents, that is 80,000.00 BCE, is the largest mid in the whole table.
        bce("blockbyte:golden_rig",      "gear", 8000000);

        // --- Salvage --------------------------------------------------------------
        bce("blockbyte:thermal_gel",       "salvage", 600);
        bce("blockbyte:conductive_alloy",  "salvage", 1500);
        bce("blockbyte:high_purity_silicon","salvage",200);
        // Last row, so it holds the highest index, CATALOG.size() - 1.
        bce("blockbyte:quantum_fragment",  "salvage", 8000);
    }

    /**
     * Only static members exist; the constructor blocks instances.
     */
    private ShopCatalog() {}

    public static List<Commodity> getCatalog() {
        // Returns a read-only view: callers cannot add or remove rows, and any later change to
        // CATALOG would show through the view.
        return Collections.unmodifiableList(CATALOG);
    }

    public static Commodity getById(String id) {
        // A null id returns null before the map is touched; an unknown id also yields null, so
        // callers must check the result either way.
        return id == null ? null : BY_ID.get(id);
    }

    /** Index of an item id within the catalog, or -1 if absent. */
    public static int indexOf(String id) {
        // Linear scan over the list, returning the first match; for example
        // "blockbyte:guide_book", added first, gives 0.
        for (int i = 0; i < CATALOG.size(); i++) {
            // equals is called on the stored id, so a null argument simply never matches.
            if (CATALOG.get(i).itemId().equals(id)) return i;
        }
        // Reached for null or unknown ids.
        return -1;
    }
}
