package com.solreno.blockbyte.items;

import com.solreno.blockbyte.network.HeistService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Holding use with this on another player's mining controller runs a heist. Held use repeats
 * every few ticks, and each repeat keeps the hack going.
 */
public class HackingDeviceItem extends Item {

    public HackingDeviceItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The heist service checks that a claimed controller is there.
        if (!context.getLevel().isClientSide() && context.getPlayer() instanceof ServerPlayer player) {
            HeistService.pulse(player, context.getClickedPos());
        }
        return InteractionResult.SUCCESS;
    }
}
