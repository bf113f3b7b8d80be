// Stand-in for JEI's IRecipeCatalystRegistration, not JEI's code.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.level.ItemLike;

/** Keeps the crafting stations a plugin adds, for the host to read. */
public class IRecipeCatalystRegistration {
    public final Map<IRecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();

    public void addCraftingStation(IRecipeType<?> recipeType, ItemLike... stations) {
        catalysts.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(Arrays.asList(stations));
    }
}
