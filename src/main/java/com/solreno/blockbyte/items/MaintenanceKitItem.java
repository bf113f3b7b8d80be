/*
 * Item whose only added behaviour is a three-line tooltip in green, aqua and dark gray.
 */
package com.solreno.blockbyte.items;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Maintenance Kit — a repair consumable; this class only supplies its tooltip.
 */
public class MaintenanceKitItem extends Item {

    public MaintenanceKitItem(Properties properties) {
        // Unlike the other items, the properties pass through unchanged, so the stack size is
        // whatever the caller set.
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(Component.translatable("tooltip.blockbyte.maintenance_kit.1").withStyle(ChatFormatting.GREEN));
        lines.accept(Component.translatable("tooltip.blockbyte.maintenance_kit.2").withStyle(ChatFormatting.AQUA));
        // Lines appear in the order they are accepted, so this dark gray line always ends the
        // tooltip.
        lines.accept(Component.translatable("tooltip.blockbyte.maintenance_kit.3").withStyle(ChatFormatting.DARK_GRAY));
    }
}
