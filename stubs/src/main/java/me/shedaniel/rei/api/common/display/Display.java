// Stand-in for REI's Display, not REI's code.
package me.shedaniel.rei.api.common.display;

import java.util.List;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;

public interface Display {
    CategoryIdentifier<?> getCategoryIdentifier();

    DisplaySerializer<? extends Display> getSerializer();

    List<EntryIngredient> getInputEntries();

    List<EntryIngredient> getOutputEntries();
}
