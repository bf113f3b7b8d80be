/*
 * Carries research progress: current and lifetime xp as varlongs, the level, and the unlocked node
 * ids as strings. Decoding reads the fields in the order they were written and rebuilds the list.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncResearchPayload(long xp, long lifetimeXp, int level, List<String> unlockedNodes)
        implements CustomPacketPayload {
    public static final Type<SyncResearchPayload> TYPE = new Type<>(BlockByte.id("sync_research"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncResearchPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarLong(payload.xp);
                buf.writeVarLong(payload.lifetimeXp);
                buf.writeVarInt(payload.level);
                buf.writeVarInt(payload.unlockedNodes.size());
                for (String node : payload.unlockedNodes) buf.writeUtf(node);
            },
            buf -> {
                long xp = buf.readVarLong(), lifetime = buf.readVarLong();
                int level = buf.readVarInt(), count = buf.readVarInt();
                // Every string needs at least one byte for its length prefix, so a count larger
                // than the remaining readable bytes cannot be valid. Checking it before allocating
                // keeps a corrupt count from sizing a huge list.
                if (count < 0 || count > buf.readableBytes()) throw new IllegalArgumentException("Bad node count");
                List<String> nodes = new ArrayList<>(count);
                for (int i = 0; i < count; i++) nodes.add(buf.readUtf());
                return new SyncResearchPayload(xp, lifetime, level, nodes);
            });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
