/*
 * Item that carries a fixed rig lock tier and shows a tier-specific grey tooltip line plus a
 * darker install hint; forTier maps a tier number back to the matching item registered in
 * BlockByteItems.
 */
package com.solreno.blockbyte.items;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class RigLockItem extends Item {

    private final int tier;

    public RigLockItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public int getTier() {
        return tier;
    }

    /**
     * Returns null for any tier other than 1, 2 or 3, and also returns null before
     * BlockByteItems.register() has run.
     */
    public static Item forTier(int tier) {
        return switch (tier) {
            case 1 -> BlockByteItems.RIG_LOCK_MK1;
            case 2 -> BlockByteItems.RIG_LOCK_MK2;
            case 3 -> BlockByteItems.RIG_LOCK_MK3;
            default -> null;
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // The tier is part of the translation key, so tier 2 reads "tooltip.blockbyte.rig_lock.2".
        tooltip.accept(Component.translatable("tooltip.blockbyte.rig_lock." + tier)
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("tooltip.blockbyte.rig_lock.install")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
