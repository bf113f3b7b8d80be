/*
 * Carries a request about the Chip Press at a given block position. The position is written first
 * and the action code second as a varint, and the decoder reads them back in that order.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * An action on a Chip Press.
 *
 * @param pos the Chip Press's position
 * @param action one of {@link #LOAD_FUEL}, {@link #INSERT_ITEM},
 *               {@link #COLLECT}, {@link #REFRESH}
 */
public record ChipPressActionPayload(BlockPos pos, int action) implements CustomPacketPayload {

    /**
     * These are the action codes sent as plain ints; the codec passes any int through, and only
     * the values 0 to 3 here have a named meaning.
     */
    public static final int LOAD_FUEL = 0;
    public static final int INSERT_ITEM = 1;
    public static final int COLLECT = 2;
    public static final int REFRESH = 3;

    public static final CustomPacketPayload.Type<ChipPressActionPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("chip_press_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ChipPressActionPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.pos());
                buf.writeVarInt(p.action());
            },
            buf -> new ChipPressActionPayload(buf.readBlockPos(), buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
