// Stand-in for Minecraft's LootPool, not Minecraft's code.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.NestedLootTable;

/**
 * Holds only nested-table entries, without the rolls and conditions Minecraft's pools have.
 */
public class LootPool {
    private final List<NestedLootTable> entries;

    private LootPool(List<NestedLootTable> entries) {
        this.entries = List.copyOf(entries);
    }

    public List<NestedLootTable> entries() { return entries; }

    public static Builder lootPool() {
        return new Builder();
    }

    public static class Builder {
        private final List<NestedLootTable> entries = new ArrayList<>();

        public Builder add(NestedLootTable entry) {
            entries.add(entry);
            return this;
        }

        public LootPool build() {
            return new LootPool(entries);
        }
    }
}
