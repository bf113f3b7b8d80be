/*
 * Holds just a block position under the toggle_miner id. writeBlockPos packs x, y and z into one
 * long and readBlockPos restores them. type() hands back TYPE so the payload is matched to this
 * codec.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleMinerPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<ToggleMinerPayload> TYPE = new Type<>(BlockByte.id("toggle_miner"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleMinerPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBlockPos(p.pos),
            buf -> new ToggleMinerPayload(buf.readBlockPos()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
