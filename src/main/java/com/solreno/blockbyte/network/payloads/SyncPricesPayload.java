/*
 * Syncs two parallel price tables, buy and sell, as signed varlongs. Only the buy length is sent,
 * and the reader uses it to size both arrays. All buy values are read first and then all sell
 * values; for example, n = 3 yields three buy entries followed by three sell entries.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncPricesPayload(long[] buy, long[] sell) implements CustomPacketPayload {
    public static final Type<SyncPricesPayload> TYPE = new Type<>(BlockByte.id("sync_prices"));

    private static final int MAX = 1024;

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPricesPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.buy.length);
                for (long v : p.buy) buf.writeVarLong(v);
                for (long v : p.sell) buf.writeVarLong(v);
            },
            buf -> {
                int n = buf.readVarInt();
                // A negative count or one above 1024 throws before either array is allocated.
                if (n < 0 || n > MAX) throw new IllegalArgumentException("Bad price count");
                long[] buy = new long[n], sell = new long[n];
                for (int i = 0; i < n; i++) buy[i] = buf.readVarLong();
                for (int i = 0; i < n; i++) sell[i] = buf.readVarLong();
                return new SyncPricesPayload(buy, sell);
            });

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
