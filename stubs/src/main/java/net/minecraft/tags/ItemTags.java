// Stand-in for Minecraft's ItemTags, not Minecraft's code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class ItemTags {
    /**
     * Fixed to three items here; Minecraft fills its tags from data packs.
     */
    public static final TagKey<Item> LOGS_THAT_BURN = TagKey.fixed(Registries.ITEM, "logs_that_burn",
            "oak_log", "birch_log", "spruce_log");
    public static final TagKey<Item> PLANKS = TagKey.fixed(Registries.ITEM, "planks",
            "oak_planks", "birch_planks", "spruce_planks");

    private ItemTags() {}
}
