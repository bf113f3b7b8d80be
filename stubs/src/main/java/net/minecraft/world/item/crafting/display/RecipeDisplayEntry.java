// Stand-in for Minecraft's RecipeDisplayEntry, not Minecraft's code.
package net.minecraft.world.item.crafting.display;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public record RecipeDisplayEntry(ResourceKey<Recipe<?>> recipe) {
}
