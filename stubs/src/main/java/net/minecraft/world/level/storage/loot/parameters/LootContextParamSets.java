// Stand-in for Minecraft's LootContextParamSets, not Minecraft's code.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.context.ContextKeySet;

public final class LootContextParamSets {
    public static final ContextKeySet CONTAINER_PROCESS = new ContextKeySet();

    private LootContextParamSets() {}
}
