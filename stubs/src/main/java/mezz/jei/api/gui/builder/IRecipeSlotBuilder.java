// Stand-in for JEI's IRecipeSlotBuilder, not JEI's code.
package mezz.jei.api.gui.builder;

import java.util.List;
import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder setStandardSlotBackground();

    IRecipeSlotBuilder setOutputSlotBackground();

    IRecipeSlotBuilder add(ItemLike item);

    <I> IRecipeSlotBuilder addIngredients(IIngredientType<I> type, List<I> ingredients);
}
