// Stand-in for REI's EntryIngredients, not REI's code.
package me.shedaniel.rei.api.common.util;

import java.util.Collection;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class EntryIngredients {
    private EntryIngredients() {}

    public static EntryIngredient of(ItemLike item) {
        EntryIngredient ingredient = new EntryIngredient();
        ingredient.add(EntryStacks.of(item));
        return ingredient;
    }

    public static EntryIngredient ofItemStacks(Collection<ItemStack> stacks) {
        EntryIngredient ingredient = new EntryIngredient();
        for (ItemStack stack : stacks) ingredient.add(EntryStacks.ofStack(stack));
        return ingredient;
    }
}
