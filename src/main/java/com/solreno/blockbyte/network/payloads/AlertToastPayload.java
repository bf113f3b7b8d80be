package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A corner toast for an alert: a rig alarm firing, getting robbed, or a rig getting hacked.
 *
 * {@code kind} is one of {@link #ALARM}, {@link #ROBBED} or {@link #HACKED}; {@code amount}
 * is the figure to show alongside it.
 */
public record AlertToastPayload(int kind, String amount) implements CustomPacketPayload {

    /**
     * Kinds travel as a VarInt, so both sides must agree on these numbers; renumbering one changes
     * which toast the other side shows.
     */
    public static final int ALARM = 0;
    public static final int ROBBED = 1;
    public static final int HACKED = 2;

    public static final Type<AlertToastPayload> TYPE = new Type<>(BlockByte.id("alert_toast"));

    /**
     * The codec caps amount at 32 characters. A longer string fails to encode rather than being
     * cut short.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlertToastPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AlertToastPayload::kind,
            ByteBufCodecs.stringUtf8(32), AlertToastPayload::amount,
            AlertToastPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
