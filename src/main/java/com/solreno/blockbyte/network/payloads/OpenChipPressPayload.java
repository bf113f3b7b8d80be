/*
 * Carries a snapshot of one Chip Press block so its screen can open showing that state: the
 * position, whether it is running, progress and stroke counters, and three item slots, each sent
 * as an id string followed by a count. The codec pairs the private encode and decode methods,
 * which must handle fields in exactly the same order.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the Chip Press screen with its current state. */
public record OpenChipPressPayload(BlockPos pos, boolean active, int progress, int strokes,
                                   String fuelId, int fuelCount,
                                   String inputId, int inputCount,
                                   String outputId, int outputCount)
        implements CustomPacketPayload {

    public static final Type<OpenChipPressPayload> TYPE =
            new Type<>(BlockByte.id("open_chip_press"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenChipPressPayload> CODEC =
            StreamCodec.of(OpenChipPressPayload::encode, OpenChipPressPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static OpenChipPressPayload decode(RegistryFriendlyByteBuf buf) {
        // Fields are read in the order encode writes them. The three id strings use the library's
        // default length cap, and each count comes right after its id.
        return new OpenChipPressPayload(
                buf.readBlockPos(),
                buf.readBoolean(),
                buf.readVarInt(), buf.readVarInt(),
                buf.readUtf(), buf.readVarInt(),
                buf.readUtf(), buf.readVarInt(),
                buf.readUtf(), buf.readVarInt());
    }

    private static void encode(RegistryFriendlyByteBuf buf, OpenChipPressPayload payload) {
        buf.writeBlockPos(payload.pos());
        buf.writeBoolean(payload.active());
        // Progress, strokes and counts are VarInts, so small values stay short: 300 takes two
        // bytes, while any negative number takes five.
        buf.writeVarInt(payload.progress());
        buf.writeVarInt(payload.strokes());
        buf.writeUtf(payload.fuelId());
        buf.writeVarInt(payload.fuelCount());
        buf.writeUtf(payload.inputId());
        buf.writeVarInt(payload.inputCount());
        buf.writeUtf(payload.outputId());
        buf.writeVarInt(payload.outputCount());
    }
}
