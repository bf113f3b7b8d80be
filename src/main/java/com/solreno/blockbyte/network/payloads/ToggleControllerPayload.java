/*
 * Carries one block position under the toggle_controller id. The codec packs the BlockPos into a
 * single long with writeBlockPos and unpacks it with readBlockPos. type() returns TYPE, the
 * identifier the networking layer uses for this payload.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleControllerPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<ToggleControllerPayload> TYPE = new Type<>(BlockByte.id("toggle_controller"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleControllerPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBlockPos(p.pos),
            buf -> new ToggleControllerPayload(buf.readBlockPos()));
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
