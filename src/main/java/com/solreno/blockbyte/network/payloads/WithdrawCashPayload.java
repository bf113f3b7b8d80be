/*
 * Carries one amount in cents, encoded as a varlong so that small values stay short: 100 cents
 * fits in one byte and 500 in two. Negative amounts still round-trip but take ten bytes on the
 * wire.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record WithdrawCashPayload(long cents) implements CustomPacketPayload {
    public static final Type<WithdrawCashPayload> TYPE = new Type<>(BlockByte.id("withdraw_cash"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WithdrawCashPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarLong(p.cents),
            buf -> new WithdrawCashPayload(buf.readVarLong()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
