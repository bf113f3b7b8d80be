/*
 * Wraps one block position as a packet whose type id names opening a terminal from a controller.
 * The codec writes and reads that position and nothing else.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Open terminal from controller. */
public record OpenTerminalFromControllerPayload(BlockPos pos) implements CustomPacketPayload {

    /**
     * The id string given to BlockByte.id must match on both sides, or the payload is not
     * recognised.
     */
    public static final Type<OpenTerminalFromControllerPayload> TYPE =
        new Type<>(BlockByte.id("open_terminal_from_controller"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenTerminalFromControllerPayload> CODEC =
        StreamCodec.of(OpenTerminalFromControllerPayload::encode, OpenTerminalFromControllerPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static OpenTerminalFromControllerPayload decode(RegistryFriendlyByteBuf buf) {
        // readBlockPos reads back the packed long that writeBlockPos produces, so the position
        // always takes eight bytes.
        return new OpenTerminalFromControllerPayload(buf.readBlockPos());
    }

    private static void encode(RegistryFriendlyByteBuf buf, OpenTerminalFromControllerPayload payload) {
        buf.writeBlockPos(payload.pos());
    }
}
