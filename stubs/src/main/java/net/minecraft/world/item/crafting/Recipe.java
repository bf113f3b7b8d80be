// Stand-in for Minecraft's Recipe, not Minecraft's code.
package net.minecraft.world.item.crafting;

/** Known by id only. */
public interface Recipe<T> {
    default boolean isSpecial() {
        return false;
    }
}
