// Stand-in host step for the recipe viewers loading the mod's plugins, not any host's code.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.plugin.client.BuiltinClientPlugin;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Loads the mod's JEI and REI plugins, runs their registration and lays out each recipe once. */
public final class Viewers {
    private Viewers() {}

    /** JEI: on NeoForge the mod's classes annotated @JeiPlugin, else entry point "jei_mod_plugin". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String jei() {
        List<IModPlugin> plugins = Game.loader() instanceof NeoForgeHost
                ? NeoForgeHost.modClassesAnnotated(JeiPlugin.class).stream().map(c -> create(c, IModPlugin.class)).toList()
                : FabricHost.entrypoints("jei_mod_plugin", IModPlugin.class);
        var categories = new IRecipeCategoryRegistration();
        var recipes = new IRecipeRegistration();
        var catalysts = new IRecipeCatalystRegistration();
        // Only these three registration hooks run, each across all plugins before the next. JEI
        // also calls a plugin's other hooks, such as registerGuiHandlers and onRuntimeAvailable,
        // and those never run here.
        plugins.forEach(p -> p.registerCategories(categories));
        plugins.forEach(p -> p.registerRecipes(recipes));
        plugins.forEach(p -> p.registerRecipeCatalysts(catalysts));
        List<String> parts = new ArrayList<>();
        for (IRecipeCategory category : categories.categories) {
            List<Object> list = recipes.recipes.getOrDefault(category.getRecipeType(), List.of());
            for (Object recipe : list) {
                // JEI passes a focus group, possibly an empty one, where this passes null, so a
                // category that reads its focuses fails here and not in JEI.
                category.setRecipe(new Layout(), recipe, null);
                category.createRecipeExtras(new Layout(), recipe, null);
            }
            parts.add(category.getRecipeType().getUid() + " \"" + category.getTitle().getString() + "\" " + list.size() + " recipes");
        }
        String stations = catalysts.catalysts.entrySet().stream()
                .map(e -> e.getKey().getUid() + " <- " + e.getValue().stream().map(Viewers::id).collect(Collectors.joining(", ")))
                .collect(Collectors.joining("; "));
        String info = recipes.info.stream().map(i -> info(i.stacks(), i.lines())).collect(Collectors.joining("; "));
        return "JEI " + plugins.size() + " plugin(s): categories [" + String.join("; ", parts) + "], catalysts [" + stations
                + "], info [" + info + "]";
    }

    /** REI: entry point "rei_client"; on NeoForge REI finds plugins by an annotation the mod does not use. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String rei() {
        List<REIClientPlugin> plugins = Game.loader() instanceof NeoForgeHost ? List.of()
                : FabricHost.entrypoints("rei_client", REIClientPlugin.class);
        var categories = new CategoryRegistry();
        var displays = new DisplayRegistry();
        BuiltinClientPlugin.getInstance().info.clear();
        plugins.forEach(p -> p.registerCategories(categories));
        plugins.forEach(p -> p.registerDisplays(displays));
        List<String> parts = new ArrayList<>();
        for (DisplayCategory category : categories.categories) {
            int count = 0;
            for (Display display : displays.displays) {
                if (!display.getCategoryIdentifier().equals(category.getCategoryIdentifier())) continue;
                // The bounds are always 150 wide, while REI sizes them by the category's own
                // display width.
                category.setupDisplay(display, new Rectangle(0, 0, 150, category.getDisplayHeight()));
                count++;
            }
            parts.add(category.getCategoryIdentifier() + " \"" + category.getTitle().getString() + "\" " + count + " displays");
        }
        String stations = categories.workstations.entrySet().stream()
                .map(e -> e.getKey() + " <- " + e.getValue().stream().map(Viewers::id).collect(Collectors.joining(", ")))
                .collect(Collectors.joining("; "));
        String info = BuiltinClientPlugin.getInstance().info.stream()
                .map(i -> info(i.entries().stream().map(e -> (ItemStack) e.getValue()).toList(),
                        Stream.concat(Stream.of(i.title()), i.lines().stream()).toList()))
                .collect(Collectors.joining("; "));
        return "REI " + plugins.size() + " plugin(s): categories [" + String.join("; ", parts) + "], displays "
                + displays.displays.size() + ", workstations [" + stations + "], info [" + info + "]";
    }

    /** One information entry as shown: the items' names, then its text. */
    private static String info(List<ItemStack> stacks, List<Component> lines) {
        return stacks.stream().map(s -> s.getHoverName().getString()).collect(Collectors.joining(", ")) + ": \""
                + lines.stream().map(Component::getString).collect(Collectors.joining(" / ")) + "\"";
    }

    private static String id(Object o) {
        ItemLike item = o instanceof EntryStack<?> s ? ((ItemStack) s.getValue()).getItem() : (ItemLike) o;
        return String.valueOf(BuiltInRegistries.ITEM.getKey(item.asItem()));
    }

    private static <T> T create(Class<?> c, Class<T> type) {
        try {
            return type.cast(c.getDeclaredConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Plugin " + c.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create plugin " + c.getName(), e);
        }
    }

    /** A JEI layout that accepts every slot and widget and draws nothing. */
    private static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotBuilder, IRecipeExtrasBuilder,
            IPlaceable<Layout> {
        @Override public IRecipeSlotBuilder addInputSlot(int x, int y) { return this; }
        @Override public IRecipeSlotBuilder addOutputSlot(int x, int y) { return this; }
        @Override public IRecipeSlotBuilder setStandardSlotBackground() { return this; }
        @Override public IRecipeSlotBuilder setOutputSlotBackground() { return this; }
        @Override public IRecipeSlotBuilder add(ItemLike item) { return this; }
        @Override public <I> IRecipeSlotBuilder addIngredients(IIngredientType<I> type, List<I> ingredients) { return this; }
        @Override public IPlaceable<?> addAnimatedRecipeFlameWidget(int cycleTicks) { return this; }
        @Override public IPlaceable<?> addAnimatedRecipeArrowWidget(int ticksPerCycle) { return this; }
        @Override public Layout setPosition(int x, int y) { return this; }
    }
}
