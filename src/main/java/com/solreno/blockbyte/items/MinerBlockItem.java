/*
 * Block item for miners whose tooltip reads the MINER_DATA component: after the base lines it
 * shows the condition, then one line per installed module that parses to a known type, coloured by
 * that type.
 */
package com.solreno.blockbyte.items;

import com.solreno.blockbyte.registry.BlockByteComponents;
import com.solreno.blockbyte.util.Fmt;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Block item for miners. Shows the condition and installed modules stored in
 * {@link BlockByteComponents#MINER_DATA} on hover.
 */
public class MinerBlockItem extends BlockItem {
    public MinerBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        // The base lines always come first, and a stack without MINER_DATA shows nothing beyond
        // them.
        super.appendHoverText(stack, context, display, lines, flag);
        BlockByteComponents.MinerData data = stack.get(BlockByteComponents.MINER_DATA);
        if (data == null) return;
        // The condition is formatted through Fmt.num with 0 as the second argument.
        lines.accept(Component.translatable("tooltip.blockbyte.miner.condition", Fmt.num(data.condition(), 0))
            .withStyle(ChatFormatting.GRAY));
        for (String m : data.modules()) {
            // A module string that parses to null is skipped silently; the rest keep list order,
            // and a duplicate entry gets its own line.
            UpgradeModuleItem.ModuleType type = UpgradeModuleItem.ModuleType.parse(m);
            if (type != null) {
                lines.accept(Component.translatable("tooltip.blockbyte.miner.module", type.displayName())
                    .withStyle(type.getColor()));
            }
        }
    }
}
