// Stand-in for Minecraft's DataComponents, not Minecraft's code.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CookingFuel;
import net.minecraft.world.item.component.CustomData;

/**
 * Only three component types here, while Minecraft registers many more.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<CookingFuel> COOKING_FUEL = register("cooking_fuel");

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().build());
    }
}
