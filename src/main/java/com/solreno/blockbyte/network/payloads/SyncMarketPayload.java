/*
 * Sends a market snapshot: a price, an event code with its tick count, three float series and up
 * to 16 news items, each a key with up to six string arguments. The writer trims the news list and
 * each argument list to those caps and each float series to 256 values. The reader enforces the
 * same ceilings and throws on larger counts, so whatever the writer produces decodes. Keys are
 * limited to 128 characters and arguments to 64 on both sides.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Market snapshot: price, event, candles, news. */
public record SyncMarketPayload(double price, int event, int eventTicks,
                                float[] hour, float[] day, float[] week,
                                List<News> news) implements CustomPacketPayload {
    public static final Type<SyncMarketPayload> TYPE = new Type<>(BlockByte.id("sync_market"));

    public record News(String key, List<String> args) {}

    /**
     * Both write and read use this value, so the truncation limit and the decode ceiling cannot
     * drift apart.
     */
    private static final int MAX_FLOATS = 256;

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncMarketPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeDouble(p.price); buf.writeVarInt(p.event); buf.writeVarInt(p.eventTicks);
                write(buf, p.hour); write(buf, p.day); write(buf, p.week);
                // The capped count is sent so that the loop below writes exactly that many
                // entries. With 20 news items, 16 is sent and the last 4 are dropped.
                buf.writeVarInt(Math.min(16, p.news.size()));
                for (int i = 0; i < Math.min(16, p.news.size()); i++) {
                    var n = p.news.get(i);
                    buf.writeUtf(n.key, 128);
                    buf.writeVarInt(Math.min(6, n.args.size()));
                    for (int a = 0; a < Math.min(6, n.args.size()); a++) buf.writeUtf(n.args.get(a), 64);
                }
            },
            buf -> {
                double price = buf.readDouble(); int event = buf.readVarInt(); int ticks = buf.readVarInt();
                float[] h = read(buf), d = read(buf), w = read(buf);
                int nn = buf.readVarInt();
                if (nn < 0 || nn > 16) throw new IllegalArgumentException("Bad news count");
                List<News> news = new ArrayList<>(nn);
                for (int i = 0; i < nn; i++) {
                    String key = buf.readUtf(128);
                    int na = buf.readVarInt();
                    if (na < 0 || na > 6) throw new IllegalArgumentException("Bad news args");
                    List<String> args = new ArrayList<>(na);
                    for (int a = 0; a < na; a++) args.add(buf.readUtf(64));
                    news.add(new News(key, args));
                }
                return new SyncMarketPayload(price, event, ticks, h, d, w, news);
            });

    private static void write(RegistryFriendlyByteBuf buf, float[] arr) {
        // Extra values are cut rather than rejected: a 300-entry array sends the count 256
        // followed by its first 256 floats.
        int n = Math.min(arr.length, MAX_FLOATS);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) buf.writeFloat(arr[i]);
    }

    private static float[] read(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        // The count is checked before allocating, so a corrupt value cannot force a huge array.
        if (n < 0 || n > MAX_FLOATS) throw new IllegalArgumentException("Bad candle count");
        float[] arr = new float[n];
        for (int i = 0; i < n; i++) arr[i] = buf.readFloat();
        return arr;
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
