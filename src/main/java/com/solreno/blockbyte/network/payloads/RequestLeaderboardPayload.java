/*
 * Defines a request packet with no fields. The type id alone carries the meaning, so encode writes
 * nothing and decode consumes nothing.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Request the leaderboard. */
public record RequestLeaderboardPayload() implements CustomPacketPayload {

    /**
     * Both sides recognise this packet by the id passed to BlockByte.id, so it must not change on
     * one side only.
     */
    public static final Type<RequestLeaderboardPayload> TYPE =
        new Type<>(BlockByte.id("request_leaderboard"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestLeaderboardPayload> CODEC =
        StreamCodec.of(RequestLeaderboardPayload::encode, RequestLeaderboardPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    @SuppressWarnings("unused")
    private static RequestLeaderboardPayload decode(RegistryFriendlyByteBuf buf) {
        // The buffer is left untouched. Every decoded instance equals every other, since the
        // record has no components.
        return new RequestLeaderboardPayload();
    }

    @SuppressWarnings("unused")
    private static void encode(RegistryFriendlyByteBuf buf, RequestLeaderboardPayload payload) {}
}
