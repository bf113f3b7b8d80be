/*
 * Reports onboarding progress as a bitmask of four completed steps plus two tracker booleans,
 * encoded by a composed codec as one varint followed by two bools.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Onboarding progress as bit flags in {@code done}, plus the tracker settings. */
public record OnboardingPayload(int done, boolean tracker, boolean trackerOff) implements CustomPacketPayload {

    /**
     * Each step is a distinct power of two, so steps combine by OR: done = 5 means
     * PLACE_CONTROLLER and MINER_RUNNING, and ALL = 15 has all four bits set.
     */
    public static final int PLACE_CONTROLLER = 1;
    public static final int CONNECT_MINER = 2;
    public static final int MINER_RUNNING = 4;
    public static final int SELL_BBY = 8;
    public static final int ALL = 15;

    public static final CustomPacketPayload.Type<OnboardingPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("onboarding"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OnboardingPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OnboardingPayload::done,
            ByteBufCodecs.BOOL, OnboardingPayload::tracker,
            ByteBufCodecs.BOOL, OnboardingPayload::trackerOff,
            OnboardingPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
