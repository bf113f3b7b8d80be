// Stand-in for Minecraft's Items, not Minecraft's code.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names by constant or id (all in BuiltInRegistries.ITEM). */
public final class Items {
    private static final Map<Identifier, Item> ALL = new LinkedHashMap<>();
    public static final Item AIR = block(Blocks.AIR, "air");
    public static final Item COAL = item("coal", 64);
    public static final Item CHARCOAL = item("charcoal", 64);
    public static final Item COAL_BLOCK = item("coal_block", 64);
    public static final Item LAVA_BUCKET = item("lava_bucket", 1);
    public static final Item BUCKET = item("bucket", 16);
    public static final Item BLAZE_ROD = item("blaze_rod", 64);
    public static final Item REDSTONE = item("redstone", 64);
    public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK, "redstone_block");

    static {
        block(Blocks.ICE, "ice");
        block(Blocks.PACKED_ICE, "packed_ice");
        block(Blocks.BLUE_ICE, "blue_ice");
        block(Blocks.CHEST, "chest");
        for (String id : List.of("elytra", "saddle", "totem_of_undying", "water_bucket")) item(id, 1);
        for (String id : List.of("egg", "ender_pearl", "honey_bottle")) item(id, 16);
        for (String id : List.of("amethyst_shard", "apple", "baked_potato", "barrier", "birch_log", "birch_planks",
                "bone", "bread", "carrot", "cooked_beef", "copper_block", "copper_ingot", "crying_obsidian",
                "deepslate_tiles", "diamond", "emerald", "enchanted_golden_apple", "experience_bottle", "feather",
                "furnace", "ghast_tear", "glass", "glass_pane", "glowstone_dust", "gold_ingot", "golden_apple",
                "golden_carrot", "gunpowder", "honeycomb", "iron_ingot", "iron_nugget", "lapis_lazuli", "leather",
                "magma_cream", "name_tag", "netherite_scrap", "oak_log", "oak_planks", "obsidian", "paper",
                "phantom_membrane", "piston", "player_head", "potato", "prismarine_shard", "pumpkin", "quartz",
                "raw_copper", "raw_gold", "raw_iron", "rotten_flesh", "sea_lantern", "shulker_shell", "slime_ball",
                "smooth_stone", "spider_eye", "spruce_log", "spruce_planks", "stone_bricks", "string", "sugar_cane",
                "sunflower", "wheat")) {
            item(id, 64);
        }
        ALL.forEach((id, item) -> Registry.register(BuiltInRegistries.ITEM, id, item));
    }

    private Items() {}

    /** Loads the class (and so registers the items). */
    public static void bootstrap() {}

    /**
     * Makes a plain Item with an item. description id, so coal_block, furnace, glass and the other
     * blocks listed this way lack the BlockItem, block. id and BY_BLOCK entry Minecraft gives
     * them.
     */
    private static Item item(String name, int maxStack) {
        Item item = new Item(new Item.Properties().setId(key(name)).stacksTo(maxStack));
        ALL.put(Identifier.withDefaultNamespace(name), item);
        return item;
    }

    private static Item block(Block block, String name) {
        Item item = new BlockItem(block, new Item.Properties().setId(key(name)).useBlockDescriptionPrefix());
        ALL.put(Identifier.withDefaultNamespace(name), item);
        return item;
    }

    private static ResourceKey<Item> key(String name) {
        return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
