/*
 * Item that, on the server side, sends a payload asking the using player's client to open the
 * guide screen, then records the opening in that player's stats; its tooltip is two fixed lines.
 */
package com.solreno.blockbyte.items;

import com.solreno.blockbyte.network.payloads.OpenScreenPayload;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.progression.StatsManager;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class GuideBookItem extends Item {

    public GuideBookItem(Properties properties) {
        // Forces a stack size of one regardless of the properties passed in.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Sending and stats both need a ServerPlayer, so the client pass and any non-server player
        // do nothing here.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            Services.platform().sendToPlayer(sp, OpenScreenPayload.simple(OpenScreenPayload.GUIDE));
            StatsManager.onHandbookOpened(sp);
        }
        // Success is returned on both sides, including the client pass that does nothing.
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(Component.translatable("tooltip.blockbyte.guide_book.1").withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.blockbyte.guide_book.2").withStyle(ChatFormatting.AQUA));
    }
}
