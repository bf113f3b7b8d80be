package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Live heist progress sent to the client so the player's screen can show how far along the
 * heist is.
 */
public record HeistProgressPayload(float progress) implements CustomPacketPayload {

    public static final Type<HeistProgressPayload> TYPE = new Type<>(BlockByte.id("heist_progress"));

    /**
     * The raw float is not clamped, so whatever is sent arrives as is, including NaN or values
     * outside 0..1.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HeistProgressPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, HeistProgressPayload::progress,
            HeistProgressPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
