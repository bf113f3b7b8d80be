// Stand-in for Minecraft's RecipeManager, not Minecraft's code.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

/** Knows the recipe ids found under data/<ns>/recipe/; every recipe is non-special. */
public class RecipeManager {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    public RecipeManager(Set<Identifier> ids) {
        for (Identifier id : ids) {
            ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
            recipes.put(key, new RecipeHolder<>(key, new Recipe<Object>() {}));
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.get(key));
    }

    public void listDisplaysForRecipe(ResourceKey<Recipe<?>> key, Consumer<RecipeDisplayEntry> output) {
        // The game's manager hands on the recipe's prepared display entries, which may be none or
        // several; this stub gives exactly one entry per known key, carrying only the key.
        if (recipes.containsKey(key)) output.accept(new RecipeDisplayEntry(key));
    }
}
