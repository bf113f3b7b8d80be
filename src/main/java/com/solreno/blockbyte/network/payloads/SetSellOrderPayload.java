/*
 * Carries one double, the price for a sell order, encoded through StreamCodec.composite with no
 * hand-written encode or decode.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetSellOrderPayload(double price) implements CustomPacketPayload {

    public static final Type<SetSellOrderPayload> TYPE = new Type<>(BlockByte.id("set_sell_order"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetSellOrderPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.DOUBLE, SetSellOrderPayload::price, SetSellOrderPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
