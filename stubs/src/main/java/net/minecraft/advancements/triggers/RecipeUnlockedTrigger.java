// Stand-in for Minecraft's RecipeUnlockedTrigger, not Minecraft's code.
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;

public class RecipeUnlockedTrigger {
    public void trigger(ServerPlayer player, RecipeHolder<?> recipe) {
    }
}
