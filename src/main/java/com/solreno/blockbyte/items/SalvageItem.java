/*
 * Salvage material item whose tooltip is built from a key given at construction: a gold header, a
 * gray line looked up from the key, an aqua usage line only for the thermal_gel key, and a dark
 * gray source line last.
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
 * Salvage material (Thermal Gel, Conductive Alloy, Quantum Fragment,
 * High-Purity Silicon). The key selects the tooltip text; Thermal Gel
 * gets an extra usage line.
 */
public class SalvageItem extends Item {
    private final String key;

    public SalvageItem(String key, Properties properties) {
        super(properties);
        this.key = key;
    }

    public boolean isThermalGel() {
        // Comparing from the literal means a null key gives false instead of throwing.
        return "thermal_gel".equals(key);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(Component.translatable("tooltip.blockbyte.salvage").withStyle(ChatFormatting.GOLD));
        // The key is appended to the prefix, e.g. "thermal_gel" looks up
        // "tooltip.blockbyte.thermal_gel".
        lines.accept(Component.translatable("tooltip.blockbyte." + key).withStyle(ChatFormatting.GRAY));
        if (isThermalGel()) {
            lines.accept(Component.translatable("tooltip.blockbyte.thermal_gel.use").withStyle(ChatFormatting.AQUA));
        }
        lines.accept(Component.translatable("tooltip.blockbyte.salvage.source").withStyle(ChatFormatting.DARK_GRAY));
    }
}
