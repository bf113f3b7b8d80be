/*
 * Carries a payment: a recipient name of at most 32 characters and an amount in whole cents as a
 * long.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PayPayload(String recipient, long cents) implements CustomPacketPayload {

    public static final Type<PayPayload> TYPE = new Type<>(BlockByte.id("pay"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PayPayload> CODEC =
            StreamCodec.of(PayPayload::encode, PayPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static PayPayload decode(RegistryFriendlyByteBuf buf) {
        // The 32-character cap must match encode's; a longer name makes writeUtf throw on send and
        // readUtf throw on receive. The cents value is a VarLong and is not range-checked, so a
        // negative amount takes ten bytes.
        return new PayPayload(buf.readUtf(32), buf.readVarLong());
    }

    private static void encode(RegistryFriendlyByteBuf buf, PayPayload payload) {
        buf.writeUtf(payload.recipient(), 32);
        buf.writeVarLong(payload.cents());
    }
}
