/*
 * Carries the state of a sell order: its price, whether it was filled, the sold BBY amount as text
 * of at most 32 characters, and an amount in cents.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SellOrderPayload(double price, boolean filled, String soldBby, long cents) implements CustomPacketPayload {

    public static final Type<SellOrderPayload> TYPE = new Type<>(BlockByte.id("sell_order"));

    /**
     * composite encodes the fields in the listed order and passes them in that order to the
     * canonical constructor, so this list must follow the record's components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SellOrderPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, SellOrderPayload::price,
            ByteBufCodecs.BOOL, SellOrderPayload::filled,
            ByteBufCodecs.stringUtf8(32), SellOrderPayload::soldBby,
            ByteBufCodecs.VAR_LONG, SellOrderPayload::cents,
            SellOrderPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
