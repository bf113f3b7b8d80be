/*
 * Carries a single flag, off, under the tracker_toggle id. Instead of a hand-written codec it uses
 * StreamCodec.composite with ByteBufCodecs.BOOL, which writes the flag as one byte and passes the
 * decoded value to the record constructor.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record TrackerTogglePayload(boolean off) implements CustomPacketPayload {
    public static final Type<TrackerTogglePayload> TYPE = new Type<>(BlockByte.id("tracker_toggle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TrackerTogglePayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, TrackerTogglePayload::off, TrackerTogglePayload::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
