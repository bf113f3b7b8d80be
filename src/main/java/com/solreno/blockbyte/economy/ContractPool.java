package com.solreno.blockbyte.economy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The procedural order pool. Contracts are priced from ShopCatalog's mid (BCE)
 * or, for items not in the catalog, a gather-value table at 1.2x. The pool draws
 * a tier-balanced set per rotation day, deterministic per world seed.
 */
public final class ContractPool {

    /** One requirement, as authored: a count is rolled between min and max. */
    public record Req(String itemId, int min, int max) {
    }

    /**
     * A fixed company's standing order: same company, same items, same base Xp —
     * only quantities and the rotation day differ. Tiers above 1 need research.
     */
    public record Template(String id, String company, int tier,
                           List<Req> reqs, long baseXp) {
    }

    /** A rolled requirement: concrete id and quantity. */
    public record Requirement(String itemId, int count) {
    }

    /** A live contract: template + rolled quantities, reward fixed at draw time. */
    public record Contract(String id, String templateId, String company, int tier,
                           List<Requirement> requirements, long rewardCents, long rewardXp) {
    }

    /** Gather values (cents each) for items with no market. */
    public static final Map<String, Long> GATHER_VALUES = Map.of(
            "minecraft:packed_ice", 400L,
            "minecraft:blue_ice", 3_600L,
            "minecraft:honey_bottle", 300L);

    /** Multiplier applied to gather values. */
    public static final double GATHER_BONUS = 1.20;

    /** Multiplier applied to the catalog mid price. */
    public static final double CATALOG_FACTOR = 0.97;

    /** The fixed companies, grouped by tier. */
    public static final List<Template> TEMPLATES = List.of(
            // ── Tier 1 ──
            new Template("hyperion_power", "Hyperion", 1, List.of(
                    new Req("minecraft:coal", 24, 48),
                    new Req("minecraft:copper_ingot", 12, 24),
                    new Req("minecraft:iron_ingot", 6, 12)), 120L),
            new Template("greenleaf_farms", "Greenleaf", 1, List.of(
                    new Req("minecraft:wheat", 32, 64),
                    new Req("minecraft:carrot", 16, 32),
                    new Req("minecraft:potato", 16, 32)), 100L),
            new Template("stonehold_builders", "Stonehold", 1, List.of(
                    new Req("minecraft:stone_bricks", 32, 64),
                    new Req("minecraft:glass", 16, 32),
                    new Req("minecraft:oak_log", 16, 32)), 100L),
            new Template("nightwatch_supply", "Nightwatch", 1, List.of(
                    new Req("minecraft:bone", 16, 32),
                    new Req("minecraft:string", 8, 16),
                    new Req("minecraft:rotten_flesh", 32, 64)), 110L),
            new Template("ironclad_forge", "Ironclad", 1, List.of(
                    new Req("minecraft:raw_iron", 12, 24),
                    new Req("minecraft:raw_copper", 16, 32),
                    new Req("minecraft:coal", 16, 32)), 120L),
            // ── Tier 2 ──
            new Template("aether_avionics", "Aether", 2, List.of(
                    new Req("blockbyte:silicon_wafer", 12, 20),
                    new Req("blockbyte:blank_pcb", 6, 12),
                    new Req("minecraft:redstone", 24, 40)), 300L),
            new Template("lumen_optics", "Lumen", 2, List.of(
                    new Req("minecraft:glowstone_dust", 16, 32),
                    new Req("minecraft:quartz", 16, 32),
                    new Req("minecraft:glass", 16, 24)), 280L),
            new Template("arcane_labs", "Arcane Labs", 2, List.of(
                    new Req("minecraft:lapis_lazuli", 16, 32),
                    new Req("minecraft:amethyst_shard", 8, 16),
                    new Req("minecraft:ender_pearl", 2, 4)), 320L),
            new Template("byteline_logistics", "Byteline", 2, List.of(
                    new Req("blockbyte:data_cable", 16, 32),
                    new Req("blockbyte:basic_chip", 2, 4),
                    new Req("minecraft:iron_ingot", 8, 16)), 300L),
            new Template("hive_cooperative", "Hive Co-op", 2, List.of(
                    new Req("minecraft:honeycomb", 8, 16),
                    new Req("minecraft:honey_bottle", 4, 8),
                    new Req("minecraft:sugar_cane", 32, 48)), 260L),
            // ── Tier 3 ──
            new Template("cryotech_computing", "CryoTech", 3, List.of(
                    new Req("blockbyte:basic_chip", 4, 8),
                    new Req("minecraft:packed_ice", 12, 24),
                    new Req("minecraft:gold_ingot", 6, 10)), 600L),
            new Template("quantum_dynamics", "Quantum Dynamics", 3, List.of(
                    new Req("blockbyte:advanced_chip", 2, 4),
                    new Req("minecraft:ender_pearl", 4, 8),
                    new Req("minecraft:diamond", 1, 2)), 700L),
            new Template("deepcore_mining", "Deepcore", 3, List.of(
                    new Req("minecraft:diamond", 2, 4),
                    new Req("minecraft:emerald", 2, 4),
                    new Req("minecraft:obsidian", 8, 16)), 650L),
            new Template("nether_works", "Nether Works", 3, List.of(
                    new Req("minecraft:blaze_rod", 6, 12),
                    new Req("minecraft:magma_cream", 6, 12),
                    new Req("minecraft:quartz", 24, 32)), 650L),
            new Template("polar_datacenter", "Polar Data", 3, List.of(
                    new Req("minecraft:blue_ice", 2, 4),
                    new Req("blockbyte:thermal_gel", 4, 8),
                    new Req("blockbyte:cryo_chip", 1, 1)), 750L));

    private ContractPool() {
    }

    /** Value of one unit of an item: catalog mid, else gather value. */
    public static long unitValue(String itemId) {
        // BBY commodities are never priced from the catalog; they fall through to the gather
        // table. A catalog mid of 1,000 gives 970.
        ShopCatalog.Commodity c = ShopCatalog.getById(itemId);
        if (c != null && !c.isBby()) {
            // Catalog mid, slightly discounted.
            return Math.round(c.mid() * CATALOG_FACTOR);
        }
        // Blue ice pays 3,600 times 1.2, which is 4,320 cents per unit. An item in neither table
        // is worth 0 and adds nothing to the reward.
        Long gather = GATHER_VALUES.get(itemId);
        return gather == null ? 0 : Math.round(gather * GATHER_BONUS);
    }

    /** What the player is paid for these requirements. */
    public static long reward(List<Requirement> reqs) {
        long total = 0;
        for (Requirement r : reqs) {
            // For example, 20 packed ice at 480 each pays 9,600 cents.
            total += unitValue(r.itemId()) * r.count();
        }
        return total;
    }

    /** Builds one contract from a template, rolling its quantities. */
    private static Contract build(Template t, long day, Random random) {
        List<Requirement> reqs = new ArrayList<>();
        for (Req r : t.reqs()) {
            // Inclusive roll between min and max; when max is not above min, the count is min.
            int n = r.min() + (r.max() > r.min() ? random.nextInt(r.max() - r.min() + 1) : 0);
            // Counts under 8 stay exact; 47 becomes 44 and 11 becomes 8.
            if (n >= 8) {
                n = (n / 4) * 4; // larger counts round down to a multiple of 4
            }
            // Keeps every count at least 1, even for a zero min.
            reqs.add(new Requirement(r.itemId(), Math.max(1, n)));
        }
        // The bonus runs from 0 to a quarter of base minus one, so base 120 gives 120 to 149. The
        // max keeps the nextInt bound positive for bases under 4.
        long xp = t.baseXp() + random.nextInt((int) Math.max(1, t.baseXp() / 4));
        // The id embeds the day, so each day's contracts and their completions are distinct.
        return new Contract(t.id() + "_" + day, t.id(), t.company(), t.tier(),
                reqs, reward(reqs), xp);
    }

    /** Draws {@code count} contracts for a day: one per tier first, then fill. */
    public static List<Contract> draw(long worldSeed, long day, int count) {
        // One Random drives both the picks and the quantity rolls. Changing the order of calls
        // here or in build changes every day's contracts for existing worlds.
        Random random = new Random(worldSeed * 31L + day * -7046029254386353131L);
        // A mutable copy; picked templates are removed so no company appears twice in a day.
        List<Template> pool = new ArrayList<>(TEMPLATES);
        List<Contract> out = new ArrayList<>();

        // One contract per tier while tiers have templates left.
        for (int tier = 1; tier <= 3 && out.size() < count; tier++) {
            int t = tier;
            List<Template> ofTier = pool.stream().filter(x -> x.tier() == t).toList();
            if (!ofTier.isEmpty()) {
                Template pick = ofTier.get(random.nextInt(ofTier.size()));
                pool.remove(pick);
                out.add(build(pick, day, random));
            }
        }
        // Stops once all templates are used, so larger counts return fewer contracts.
        while (out.size() < count && !pool.isEmpty()) {
            Template pick = pool.remove(random.nextInt(pool.size()));
            out.add(build(pick, day, random));
        }
        return out;
    }
}
