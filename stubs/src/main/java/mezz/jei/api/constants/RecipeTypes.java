// Stand-in for JEI's RecipeTypes, not JEI's code.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.recipe.vanilla.IJeiFuelingRecipe;

public final class RecipeTypes {
    public static final IRecipeType<IJeiFuelingRecipe> SMELTING_FUEL =
            IRecipeType.create("minecraft", "fuel", IJeiFuelingRecipe.class);

    private RecipeTypes() {}
}
