/*
 * Defines a stackable item that carries a cash amount in cents and pays it into the holder's bank
 * balance when used. createWithAmount writes the amount and a gold custom name. getVoucherAmount
 * is the reader that the tooltip, the glint check and the server-side redemption in use all go
 * through, so each of them sees the same clamped value.
 */
package com.solreno.blockbyte.items;

import com.solreno.blockbyte.economy.BlockByteBank;
import com.solreno.blockbyte.util.Fmt;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Cash Voucher — its value is stored in the CUSTOM_DATA component
 * ("voucher_value", long cents).
 * Right-click redeems the value into the holder's cash balance.
 */
public class CashVoucherItem extends Item {

    public static final long MIN_CENTS = 100L;
    /**
     * Upper cap applied when the value is read, not when it is written, so a stored 20,000,000
     * reads as 10,000,000.
     */
    public static final long MAX_CENTS = 10_000_000L;

    public CashVoucherItem(Properties properties) {
        // The stack size is forced to 64 whatever the properties say; stacks only merge when their
        // components match, so vouchers of different values stay apart.
        super(properties.stacksTo(64));
    }

    /** Create a pre-valued voucher (cents stored in the CUSTOM_DATA component). */
    public static ItemStack createWithAmount(long cents) {
        ItemStack stack = new ItemStack(BlockByteItems.CASH_VOUCHER);
        // The cents are stored exactly as given, with no clamping here; a negative or oversized
        // amount is only corrected later by getVoucherAmount.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong("voucher_value", cents));
        stack.set(DataComponents.CUSTOM_NAME,
            Component.translatable("item.blockbyte.cash_voucher.named", Fmt.bce(cents))
                .withStyle(s -> s.withItalic(false).withColor(ChatFormatting.GOLD)));
        return stack;
    }

    public static long getVoucherAmount(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return 0L;
        // A missing component or key yields 0; the clamp then maps negatives to 0 and anything
        // above MAX_CENTS to MAX_CENTS, e.g. -5 reads as 0.
        long v = data.copyTag().getLongOr("voucher_value", 0L);
        return Math.max(0L, Math.min(MAX_CENTS, v));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        long cents = getVoucherAmount(stack);
        if (cents <= 0) {
            lines.accept(Component.translatable("tooltip.blockbyte.cash_voucher.blank").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        lines.accept(Component.translatable("tooltip.blockbyte.cash_voucher.value", Fmt.bce(cents))
            .withStyle(ChatFormatting.GOLD));
        lines.accept(Component.translatable("tooltip.blockbyte.cash_voucher.use")
            .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client pass changes nothing, so the balance and the stack are only touched on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        long cents = getVoucherAmount(stack);
        if (cents <= 0L) {
            player.sendOverlayMessage(
                Component.translatable("message.blockbyte.voucher.blank").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        // The credit comes before one voucher is removed, so using a stack of three worth 500 each
        // pays 500 and leaves two.
        BlockByteBank.addCash(player.getUUID(), cents);
        stack.shrink(1);

        // A null player argument plays the sound for everyone nearby, the redeeming player
        // included.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.2f);
        player.sendOverlayMessage(Component.translatable("message.blockbyte.voucher.redeemed", Fmt.bce(cents))
            .withStyle(ChatFormatting.GREEN));
        // Runs after addCash, so the sync carries the credited amount.
        if (player instanceof ServerPlayer sp) BlockByteBank.syncPlayer(sp);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Vouchers worth 50000 cents or more glow like enchanted items
        return getVoucherAmount(stack) >= 50000L;
    }
}
