// Stand-in for JEI's IRecipeCategoryRegistration, not JEI's code.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;

/** Keeps the categories a plugin adds, for the host to read. */
public class IRecipeCategoryRegistration {
    public final List<IRecipeCategory<?>> categories = new ArrayList<>();

    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        categories.addAll(Arrays.asList(recipeCategories));
    }

    public IJeiHelpers getJeiHelpers() {
        return () -> item -> new IDrawable() {};
    }
}
