// Stand-in for Minecraft's MenuScreens, not Minecraft's code.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    /** Registered screen constructors by menu type. */
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // A repeat type replaces the earlier constructor, while Minecraft throws on a duplicate.
        SCREENS.put(type, constructor);
    }

    /** Host step: builds the registered screen for a menu of that type. */
    @SuppressWarnings("unchecked")
    public static Screen create(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        var constructor = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
        // Minecraft only logs a warning here instead of throwing.
        if (constructor == null) throw new IllegalStateException("No screen registered for menu type " + type);
        return constructor.create(menu, inventory, title);
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
