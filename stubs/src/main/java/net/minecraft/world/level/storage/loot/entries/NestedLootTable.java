// Stand-in for Minecraft's NestedLootTable, not Minecraft's code.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootTable;

public class NestedLootTable {
    private final Holder<LootTable> table;

    private NestedLootTable(Holder<LootTable> table) {
        this.table = table;
    }

    public Holder<LootTable> table() { return table; }

    /**
     * Returns the entry, where Minecraft returns a builder.
     */
    public static NestedLootTable lootTableReference(Holder<LootTable> table) {
        return new NestedLootTable(table);
    }
}
