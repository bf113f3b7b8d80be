/*
 * Signals a screen close with no fields; its codec writes nothing and decodes to a new empty
 * record, so only the close_screen type identifies it.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Request to close the open screen; carries no data. */
public record CloseScreenPayload() implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CloseScreenPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("close_screen"));

    /**
     * The encoder is an empty lambda, so the payload's arrival is the whole message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CloseScreenPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
            },
            buf -> new CloseScreenPayload());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
