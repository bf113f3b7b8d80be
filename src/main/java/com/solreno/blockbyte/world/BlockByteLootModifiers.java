package com.solreno.blockbyte.world;

import com.solreno.blockbyte.BlockByte;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.NestedLootTable;

/**
 * The two salvage tables and the vanilla chest tables that roll one of them as an extra pool.
 */
public final class BlockByteLootModifiers {

    public static final ResourceKey<LootTable> SALVAGE_COMMON =
            ResourceKey.create(Registries.LOOT_TABLE, BlockByte.id("salvage/common"));
    public static final ResourceKey<LootTable> SALVAGE_RARE =
            ResourceKey.create(Registries.LOOT_TABLE, BlockByte.id("salvage/rare"));

    private static final Set<String> COMMON_CHESTS = Set.of(
            "chests/abandoned_mineshaft", "chests/simple_dungeon",
            "chests/desert_pyramid", "chests/village/village_toolsmith");
    private static final Set<String> RARE_CHESTS = Set.of(
            "chests/ancient_city", "chests/end_city_treasure", "chests/bastion_treasure");

    private BlockByteLootModifiers() {}

    /**
     * The pool to add to a table being loaded: its salvage table as one nested entry, so the table's
     * existing drops stay and salvage rolls in addition. Empty when the table gets none; if the
     * salvage table cannot be found, a warning is logged and the table is left unchanged.
     */
    public static Optional<LootPool> salvagePoolFor(ResourceKey<LootTable> table, HolderLookup.Provider registries) {
        ResourceKey<LootTable> salvage = salvageTableFor(table);
        // A null result means this table gets no salvage pool.
        if (salvage == null) return Optional.empty();
        Optional<LootPool> pool = registries.lookup(Registries.LOOT_TABLE)
                .flatMap(l -> l.get(salvage))
                .map(holder -> LootPool.lootPool().add(NestedLootTable.lootTableReference(holder)).build());
        if (pool.isPresent()) {
            BlockByte.LOGGER.debug("Salvage pool added to {}", table.identifier());
        } else {
            BlockByte.LOGGER.warn("Salvage table {} not found for {}", salvage.identifier(), table.identifier());
        }
        return pool;
    }

    /** The salvage table to add to the given table, or null for none. */
    public static ResourceKey<LootTable> salvageTableFor(ResourceKey<LootTable> table) {
        Identifier id = table.identifier();
        // Only vanilla tables; the mod's own tables (and the salvage tables) never get one.
        if (!id.getNamespace().equals("minecraft")) return null;
        if (COMMON_CHESTS.contains(id.getPath())) return SALVAGE_COMMON;
        if (RARE_CHESTS.contains(id.getPath())) return SALVAGE_RARE;
        return null;
    }
}
