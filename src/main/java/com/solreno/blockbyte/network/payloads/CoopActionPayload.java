/*
 * Carries one co-op request as an opcode, a string argument of at most 32 characters and a long
 * amount, in that wire order.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A co-op action.
 *
 * @param action opcode, see the constants
 * @param arg string argument of the action
 * @param amount numeric argument of the action
 */
public record CoopActionPayload(int action, String arg, long amount) implements CustomPacketPayload {

    /**
     * These are the opcodes 0 to 9 for the action field; the codec does not check the range, so
     * any int decodes, and these constants give the values their meaning.
     */
    public static final int REFRESH = 0;
    public static final int INVITE = 1;
    public static final int ACCEPT = 2;
    public static final int DECLINE = 3;
    public static final int LEAVE = 4;
    public static final int KICK = 5;
    public static final int SET_RULE = 6;
    public static final int DEPOSIT = 7;
    public static final int PAYOUT = 8;
    public static final int SET_ACCESS = 9;

    public static final CustomPacketPayload.Type<CoopActionPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("coop_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CoopActionPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.action());
                // Both arg and amount are written for every opcode, so the layout never depends on
                // the action, and both sides limit arg to 32 characters.
                buf.writeUtf(p.arg(), 32);
                buf.writeVarLong(p.amount());
            },
            buf -> new CoopActionPayload(buf.readVarInt(), buf.readUtf(32), buf.readVarLong()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
