/*
 * Carries a found block's BBY amount and pool name as two length-capped UTF-8 strings, encoded in
 * component order by a composed codec and tagged with the block_find type.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A block was found: the BBY amount and the pool's name. */
public record BlockFindPayload(String bbyAmount, String poolName) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BlockFindPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("block_find"));

    /**
     * The order of the pairs sets the wire order, and stringUtf8 limits the amount to 32 and the
     * pool name to 64 characters on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockFindPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32), BlockFindPayload::bbyAmount,
            ByteBufCodecs.stringUtf8(64), BlockFindPayload::poolName,
            BlockFindPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
