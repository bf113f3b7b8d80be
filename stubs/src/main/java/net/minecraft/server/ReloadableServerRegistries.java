// Stand-in for Minecraft's ReloadableServerRegistries, not Minecraft's code.
package net.minecraft.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    /** Knows the loot table ids found under data/<ns>/loot_table/. */
    public static class Holder {
        private final Set<Identifier> lootTables;
        private final Map<Identifier, LootTable> tables = new ConcurrentHashMap<>();

        public Holder(Set<Identifier> lootTables) {
            this.lootTables = Set.copyOf(lootTables);
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            // Listed ids get a blank table rather than their JSON's contents; unknown ids give
            // EMPTY, as in Minecraft.
            return lootTables.contains(key.identifier())
                    ? tables.computeIfAbsent(key.identifier(), k -> new LootTable()) : LootTable.EMPTY;
        }
    }
}
