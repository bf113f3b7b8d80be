// Stand-in for JEI's IRecipeType, not JEI's code.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();

    /**
     * Ignores recipeClass, which JEI's type keeps.
     */
    static <T> IRecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        Identifier uid = Identifier.fromNamespaceAndPath(namespace, path);
        return () -> uid;
    }
}
