// Stand-in for Minecraft's Blocks, not Minecraft's code.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    private static final Map<Identifier, Block> ALL = new LinkedHashMap<>();
    public static final Block AIR = block("air", -1f);
    /**
     * A plain block here with no fluid; in the game water is a liquid block whose states carry a
     * water fluid state.
     */
    public static final Block WATER = block("water", -1f);
    public static final Block ICE = block("ice", 0.5f);
    public static final Block PACKED_ICE = block("packed_ice", 0.5f);
    public static final Block BLUE_ICE = block("blue_ice", 2.8f);
    public static final Block REDSTONE_BLOCK = block("redstone_block", 5f);
    public static final Block CHEST = add("chest", new ChestBlock(properties("chest", 2.5f)));

    static {
        // registered after all fields are set, so Items (started from the registry) can read them
        ALL.forEach((id, b) -> Registry.register(BuiltInRegistries.BLOCK, id, b));
    }

    private Blocks() {}

    /** Loads the class (and so registers the blocks). */
    public static void bootstrap() {}

    private static Block block(String name, float strength) {
        return add(name, new Block(properties(name, strength)));
    }

    private static BlockBehaviour.Properties properties(String name, float strength) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, id)).strength(strength, strength);
    }

    private static Block add(String name, Block b) {
        ALL.put(Identifier.withDefaultNamespace(name), b);
        return b;
    }
}
