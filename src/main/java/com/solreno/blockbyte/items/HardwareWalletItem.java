/*
 * Single-stack item whose use on the server opens a terminal session of kind WALLET for the player
 * through TerminalSessions, passing null as the third argument. The client pass only reports
 * success, and the tooltip adds a gray line and an aqua line.
 */
package com.solreno.blockbyte.items;

import com.solreno.blockbyte.network.TerminalSessions;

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

/**
 * Hardware Wallet — right-click opens the wallet terminal.
 */
public class HardwareWalletItem extends Item {

    public HardwareWalletItem(Properties properties) {
        // Stack size is fixed at one whatever the properties request.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            // The guard keeps the session opening on the server, where the ServerPlayer that
            // openTerminal takes is available.
            TerminalSessions.openTerminal(sp, TerminalSessions.Kind.WALLET, null);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        lines.accept(Component.translatable("tooltip.blockbyte.hardware_wallet.1").withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.blockbyte.hardware_wallet.2").withStyle(ChatFormatting.AQUA));
    }
}
