// Stand-in for JEI's IJeiFuelingRecipe, not JEI's code.
package mezz.jei.api.recipe.vanilla;

public interface IJeiFuelingRecipe {
}
