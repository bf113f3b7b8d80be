/*
 * Creates the generator and battery cabinet menu types through the platform service and registers
 * them in the game's menu registry. Both fields stay null until register runs, so it has to run
 * before a BatteryMenu is built, because that constructor passes BATTERY to its superclass.
 */
package com.solreno.blockbyte.menu;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.platform.Services;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;

/**
 * All of the mod's menu (container/screen) types, created through
 * {@link Services#platform()}.
 */
public final class BlockByteMenus {

    public static MenuType<GeneratorMenu> GENERATOR;
    public static MenuType<BatteryMenu> BATTERY;

    private BlockByteMenus() {}

    public static void register() {
        GENERATOR = Registry.register(BuiltInRegistries.MENU,
                BlockByte.id("basic_generator"),
                Services.platform().createMenuType(GeneratorMenu::new));

        // BatteryMenu::new matches the two-argument client constructor, which gives the menu its
        // own local data mirror.
        BATTERY = Registry.register(BuiltInRegistries.MENU,
                BlockByte.id("battery_cabinet"),
                Services.platform().createMenuType(BatteryMenu::new));
    }
}
