/*
 * Defines a signal packet with no fields. Its type id is the whole message, so nothing is written
 * to or read from the buffer.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Empty payload for opening the portfolio. */
public record OpenPortfolioPayload() implements CustomPacketPayload {

    public static final Type<OpenPortfolioPayload> TYPE = new Type<>(BlockByte.id("open_portfolio"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenPortfolioPayload> CODEC =
        StreamCodec.of(OpenPortfolioPayload::encode, OpenPortfolioPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The buffer argument is ignored and a fresh empty instance is returned. Because the record
     * has no components, every instance is equal to every other.
     */
    @SuppressWarnings("unused")
    private static OpenPortfolioPayload decode(RegistryFriendlyByteBuf buf) {
        return new OpenPortfolioPayload();
    }

    @SuppressWarnings("unused")
    private static void encode(RegistryFriendlyByteBuf buf, OpenPortfolioPayload payload) {}
}
