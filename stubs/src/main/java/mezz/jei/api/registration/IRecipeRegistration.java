// Stand-in for JEI's IRecipeRegistration, not JEI's code.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Keeps the recipes and item info a plugin adds, for the host to read. */
public class IRecipeRegistration {
    public final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final List<Info> info = new ArrayList<>();

    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(list);
    }

    public void addItemStackInfo(Collection<ItemStack> stacks, Component... lines) {
        info.add(new Info(List.copyOf(stacks), List.of(lines)));
    }

    public record Info(List<ItemStack> stacks, List<Component> lines) {}
}
