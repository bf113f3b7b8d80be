/*
 * Carries the id of one research node to act on, as a string of at most 64 characters.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Research action on a node. */
public record ResearchActionPayload(String nodeId) implements CustomPacketPayload {

    public static final Type<ResearchActionPayload> TYPE = new Type<>(BlockByte.id("research_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ResearchActionPayload> CODEC =
        StreamCodec.of(ResearchActionPayload::encode, ResearchActionPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static ResearchActionPayload decode(RegistryFriendlyByteBuf buf) {
        // readUtf(64) throws if the incoming string exceeds 64 characters, and writeUtf throws on
        // send with the same cap, so both limits must change together.
        return new ResearchActionPayload(buf.readUtf(64));
    }

    private static void encode(RegistryFriendlyByteBuf buf, ResearchActionPayload payload) {
        buf.writeUtf(payload.nodeId(), 64);
    }
}
