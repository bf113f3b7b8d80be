/*
 * Describes the player's co-op membership, rule, shared funds, member list, pending invites and
 * access setting. Fields are written in component order. The two string lists go through writeList
 * and readList, which share a 32-entry limit and a 64-character limit per entry.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The player's co-op state, including pending invites. */
public record CoopInfoPayload(
        boolean inCoop,
        String name,
        String ownerName,
        boolean isOwner,
        List<String> members,
        String rule,
        long sharedCashCents,
        double sharedBby,
        List<String> invites,
        String access) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CoopInfoPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("coop_info"));

    /**
     * Every field is written whatever inCoop holds, so the byte layout is the same in and out of a
     * co-op.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CoopInfoPayload> CODEC = StreamCodec.of((buf, p) -> {
        buf.writeBoolean(p.inCoop());
        buf.writeUtf(p.name(), 64);
        buf.writeUtf(p.ownerName(), 64);
        buf.writeBoolean(p.isOwner());
        writeList(buf, p.members());
        // Rule and access use a 16-character limit on both sides.
        buf.writeUtf(p.rule(), 16);
        buf.writeVarLong(p.sharedCashCents());
        buf.writeDouble(p.sharedBby());
        writeList(buf, p.invites());
        buf.writeUtf(p.access(), 16);
    }, buf -> new CoopInfoPayload(
            buf.readBoolean(),
            buf.readUtf(64),
            buf.readUtf(64),
            buf.readBoolean(),
            readList(buf),
            buf.readUtf(16),
            buf.readVarLong(),
            buf.readDouble(),
            readList(buf),
            buf.readUtf(16)));

    private static void writeList(RegistryFriendlyByteBuf buf, List<String> list) {
        // At most 32 entries are sent: a 40-member list writes n = 32 and the first 32 names, and
        // the other eight are dropped without error.
        int n = Math.min(32, list.size());
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) buf.writeUtf(list.get(i), 64);
    }

    private static List<String> readList(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // A negative or over-32 count is rejected before allocating; this matches the writer's
        // limit, so any list writeList produced decodes here.
        if (n < 0 || n > 32) throw new IllegalArgumentException("Bad list size");
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(buf.readUtf(64));
        return out;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
