// Stand-in for Fabric's LootTableSource, not Fabric's code.
package net.fabricmc.fabric.api.loot.v3;

public enum LootTableSource {
    VANILLA, MOD, DATA_PACK, REPLACED;

    /** Built-in: shipped by the game or a mod, not from a data pack. */
    public boolean isBuiltin() {
        return this == VANILLA || this == MOD;
    }
}
