// Stand-in for Minecraft's LootTable, not Minecraft's code.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

/** Known by id only; no evaluation. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable();
    /** Pools a loader added at load (stand-in record). */
    public final List<LootPool> pools = new ArrayList<>();

    /** NeoForge's addition to the table. */
    public void addPool(LootPool pool) {
        pools.add(pool);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public static class Builder {
        /** Pools added (stand-in record). */
        public final List<LootPool> pools = new ArrayList<>();

        public Builder pool(LootPool pool) {
            pools.add(pool);
            return this;
        }
    }
}
