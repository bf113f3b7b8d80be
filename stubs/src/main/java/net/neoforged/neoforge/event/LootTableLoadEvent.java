// Stand-in for NeoForge's LootTableLoadEvent, not NeoForge's code.
package net.neoforged.neoforge.event;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.Event;

/** Posted on the game bus for each loot table as the server loads it. */
public class LootTableLoadEvent extends Event {
    private final HolderLookup.Provider registries;
    private final Identifier name;
    private final LootTable table;

    public LootTableLoadEvent(HolderLookup.Provider registries, Identifier name, LootTable table) {
        this.registries = registries;
        this.name = name;
        this.table = table;
    }

    public HolderLookup.Provider getRegistries() {
        return registries;
    }

    public Identifier getName() {
        return name;
    }

    public LootTable getTable() {
        return table;
    }
}
