// Stand-in for Minecraft's ResolvableInt, not Minecraft's code.
package net.minecraft.world.level.storage.loot.providers.number.ints;

import java.util.function.Function;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** A constant int (no loot evaluation). */
public final class ResolvableInt {
    private final int value;

    public ResolvableInt(int value) {
        this.value = value;
    }

    public int resolve(LootContext context) {
        return value;
    }

    public static <T> int getFromItem(ItemStack stack, DataComponentType<T> type, Function<T, ResolvableInt> getter,
                                      LootContext context, int defaultValue) {
        T v = stack.get(type);
        return v == null ? defaultValue : getter.apply(v).resolve(context);
    }
}
