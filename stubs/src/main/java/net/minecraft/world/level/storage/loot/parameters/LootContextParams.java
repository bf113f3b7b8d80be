// Stand-in for Minecraft's LootContextParams, not Minecraft's code.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class LootContextParams {
    public static final ContextKey<BlockEntity> BLOCK_ENTITY = key("block_entity");
    public static final ContextKey<BlockState> BLOCK_STATE = key("block_state");
    public static final ContextKey<Vec3> ORIGIN = key("origin");
    public static final ContextKey<Container> CONTAINER = key("container");

    private LootContextParams() {}

    private static <T> ContextKey<T> key(String name) {
        return new ContextKey<>(Identifier.withDefaultNamespace(name));
    }
}
