/*
 * Defines a fixed set of eighteen research nodes, three per branch, each pointing to the previous
 * node in its branch through a prerequisite id. The register method creates every node during
 * class initialization and appends it to one shared list, which get and getAll then read. The key
 * helpers build translation keys from a node id alone.
 */
package com.solreno.blockbyte.progression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One node in a research tree. Nodes are global and static, and each is unlocked individually
 * through its prerequisite chain.
 */
public final class ResearchNode {

    /**
     * Must be declared before the node constants: static initializers run in textual order, so
     * otherwise register would add to a null list and class initialization would fail.
     */
    private static final List<ResearchNode> ALL_NODES = new ArrayList<>();

    // --- Mining Tree ---
    public static final ResearchNode MINING_EFF_1 = register("mining_eff_1", ResearchBranch.MINING, 150L, null);
    /**
     * Prerequisites are linked by id string, not by object reference, and the cost rises along
     * each chain, here from 150 to 400 to 1000 XP.
     */
    public static final ResearchNode MINING_EFF_2 = register("mining_eff_2", ResearchBranch.MINING, 400L, "mining_eff_1");
    public static final ResearchNode PARALLEL_PROCESSING = register("parallel_processing", ResearchBranch.MINING, 1000L, "mining_eff_2");

    // --- Power Tree ---
    public static final ResearchNode SMART_GRID = register("smart_grid", ResearchBranch.POWER, 200L, null);
    public static final ResearchNode HIGH_DENSITY_CELLS = register("high_density_cells", ResearchBranch.POWER, 500L, "smart_grid");
    public static final ResearchNode SUPERCONDUCTIVITY = register("superconductivity", ResearchBranch.POWER, 1200L, "high_density_cells");

    // --- Cooling Tree ---
    public static final ResearchNode COOLANT_DYNAMICS = register("coolant_dynamics", ResearchBranch.COOLING, 150L, null);
    public static final ResearchNode CRYO_INSULATION = register("cryo_insulation", ResearchBranch.COOLING, 450L, "coolant_dynamics");
    public static final ResearchNode ABSOLUTE_ZERO = register("absolute_zero", ResearchBranch.COOLING, 1100L, "cryo_insulation");

    // --- Hardware Tree ---
    public static final ResearchNode SILICON_BINNING = register("silicon_binning", ResearchBranch.HARDWARE, 250L, null);
    public static final ResearchNode MULTI_DIE_PCB = register("multi_die_pcb", ResearchBranch.HARDWARE, 600L, "silicon_binning");
    public static final ResearchNode QUANTUM_RELIABILITY = register("quantum_reliability", ResearchBranch.HARDWARE, 1300L, "multi_die_pcb");

    // --- Automation Tree ---
    public static final ResearchNode RAPID_STAMPING = register("rapid_stamping", ResearchBranch.AUTOMATION, 200L, null);
    public static final ResearchNode THERMAL_SCAVENGING = register("thermal_scavenging", ResearchBranch.AUTOMATION, 500L, "rapid_stamping");
    public static final ResearchNode AUTO_EJECT = register("auto_eject", ResearchBranch.AUTOMATION, 1000L, "thermal_scavenging");

    // --- Economy Tree ---
    public static final ResearchNode WHOLESALE_BROKER = register("wholesale_broker", ResearchBranch.ECONOMY, 200L, null);
    public static final ResearchNode CORPORATE_RELATIONS = register("corporate_relations", ResearchBranch.ECONOMY, 500L, "wholesale_broker");
    public static final ResearchNode ALGORITHMIC_ARBITRAGE = register("algorithmic_arbitrage", ResearchBranch.ECONOMY, 1200L, "corporate_relations");

    private final String id;
    private final ResearchBranch branch;
    /**
     * Deducted from the profile's spendable xp when the node is unlocked.
     */
    private final long costXp;
    /**
     * Null for a branch root; otherwise the id of the node that must be unlocked first.
     */
    private final String prerequisiteId;

    /**
     * Private so that register is the only way to create a node, which puts every node in
     * ALL_NODES.
     */
    private ResearchNode(String id, ResearchBranch branch, long costXp, String prerequisiteId) {
        this.id = id;
        this.branch = branch;
        this.costXp = costXp;
        this.prerequisiteId = prerequisiteId;
    }

    private static ResearchNode register(String id, ResearchBranch branch, long costXp, String prerequisiteId) {
        ResearchNode node = new ResearchNode(id, branch, costXp, prerequisiteId);
        ALL_NODES.add(node);
        return node;
    }

    /**
     * A read-only view in registration order: branch by branch, root first.
     */
    public static List<ResearchNode> getAll() {
        return Collections.unmodifiableList(ALL_NODES);
    }

    /**
     * Linear scan with a case-insensitive match, so "Mining_Eff_1" finds mining_eff_1; a null or
     * unknown id returns null.
     */
    public static ResearchNode get(String id) {
        for (ResearchNode node : ALL_NODES) {
            if (node.getId().equalsIgnoreCase(id)) return node;
        }
        return null;
    }

    /**
     * Static so callers can build a name key from a prerequisite id without looking up the node.
     */
    public static String nameKey(String id) {
        return "research.blockbyte." + id + ".name";
    }

    public String getId() { return id; }

    public ResearchBranch getBranch() { return branch; }

    public long getCostXp() { return costXp; }

    public String getPrerequisiteId() { return prerequisiteId; }

    public String nameKey() {
        return nameKey(id);
    }

    /**
     * Uses the same prefix as nameKey and differs only in the suffix.
     */
    public String descriptionKey() {
        return "research.blockbyte." + id + ".desc";
    }
}
