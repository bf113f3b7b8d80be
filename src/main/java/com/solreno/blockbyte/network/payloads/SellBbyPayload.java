/*
 * Carries a single double giving how much BBY to sell.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sell a specific amount of BBY. */
public record SellBbyPayload(double amount) implements CustomPacketPayload {

    public static final Type<SellBbyPayload> TYPE = new Type<>(BlockByte.id("sell_bby"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SellBbyPayload> CODEC =
        StreamCodec.of(SellBbyPayload::encode, SellBbyPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static SellBbyPayload decode(RegistryFriendlyByteBuf buf) {
        // The amount is read as a raw eight-byte double with no range check, so NaN, infinity,
        // zero or negative values arrive unchanged for the handler to deal with.
        return new SellBbyPayload(buf.readDouble());
    }

    private static void encode(RegistryFriendlyByteBuf buf, SellBbyPayload payload) {
        buf.writeDouble(payload.amount());
    }
}
