/*
 * Wraps a single block position as the packet for pinging the network at that spot. The codec
 * writes and reads only the position.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Ping the network at a block position. */
public record PingNetworkPayload(BlockPos pos)
    implements CustomPacketPayload {

    public static final Type<PingNetworkPayload> TYPE =
        new Type<>(BlockByte.id("ping_network"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PingNetworkPayload> CODEC =
        StreamCodec.of(PingNetworkPayload::encode, PingNetworkPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static PingNetworkPayload decode(RegistryFriendlyByteBuf buf) {
        // The position travels as one packed eight-byte long and is returned exactly as read, with
        // no check that it lies in a loaded area.
        return new PingNetworkPayload(buf.readBlockPos());
    }

    private static void encode(RegistryFriendlyByteBuf buf, PingNetworkPayload payload) {
        buf.writeBlockPos(payload.pos());
    }
}
