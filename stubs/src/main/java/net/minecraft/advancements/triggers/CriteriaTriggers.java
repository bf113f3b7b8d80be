// Stand-in for Minecraft's CriteriaTriggers, not Minecraft's code.
package net.minecraft.advancements.triggers;

public final class CriteriaTriggers {
    public static final RecipeUnlockedTrigger RECIPE_UNLOCKED = new RecipeUnlockedTrigger();

    private CriteriaTriggers() {}
}
