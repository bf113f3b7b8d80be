/*
 * Sends leaderboard data in one packet: category boards with ranked rows, personal records, pool
 * statistics and a solo flag. The encoder walks each board and its rows, then the records fields,
 * then the pool fields, in a fixed order. The decoder reads the same sequence, building Row,
 * Board, Records and Pool as it goes. Board and row counts travel as varint prefixes, and the
 * decoder accepts at most 8 boards and 20 rows per board.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A leaderboard snapshot: boards, personal records and pool stats. */
public record LeaderboardPayload(
        List<Board> boards,
        Records records,
        Pool pool,
        boolean solo) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LeaderboardPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("leaderboard"));

    /** Board category ids. */
    public static final int NET_WORTH = 0;
    /**
     * These category ids go in Board.category; the codec sends the int as it is and does not check
     * it against these values.
     */
    public static final int MINED = 1;
    public static final int HASHRATE = 2;
    public static final int CONTRACTS = 3;

    public record Row(String name, double value, int goldenRigs, boolean you) {
    }

    /**
     * yourRank and yourValue are written after the rows, so a reader must consume all of a board's
     * rows before reaching them.
     */
    public record Board(int category, List<Row> rows, int yourRank, double yourValue) {
    }

    public record Records(double bbyMined, long blocksFound, double bestBlockFind,
                          long contracts, double peakHashrate, int goldenRigs) {
    }

    public record Pool(boolean active, String name, int members,
                       double hashrate, double yourShare, double totalPaid, long blocksFound) {
        /**
         * An inactive placeholder with an empty name and zero values, so a payload without a pool
         * still has a Pool to encode.
         */
        public static final Pool NONE = new Pool(false, "", 0, 0, 0, 0, 0);
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, LeaderboardPayload> CODEC = StreamCodec.of((buf, p) -> {
        // The board and row counts come straight from the list sizes with no cap, while the
        // decoder throws on more than 8 boards or 20 rows, so senders must stay within those
        // limits.
        buf.writeVarInt(p.boards().size());
        for (Board b : p.boards()) {
            buf.writeVarInt(b.category());
            buf.writeVarInt(b.rows().size());
            for (Row r : b.rows()) {
                buf.writeUtf(r.name(), 64);
                buf.writeDouble(r.value());
                buf.writeVarInt(r.goldenRigs());
                buf.writeBoolean(r.you());
            }
            buf.writeVarInt(b.yourRank());
            buf.writeDouble(b.yourValue());
        }
        Records rec = p.records();
        buf.writeDouble(rec.bbyMined());
        buf.writeVarLong(rec.blocksFound());
        buf.writeDouble(rec.bestBlockFind());
        buf.writeVarLong(rec.contracts());
        buf.writeDouble(rec.peakHashrate());
        buf.writeVarInt(rec.goldenRigs());
        Pool pool = p.pool();
        buf.writeBoolean(pool.active());
        buf.writeUtf(pool.name(), 64);
        buf.writeVarInt(pool.members());
        buf.writeDouble(pool.hashrate());
        buf.writeDouble(pool.yourShare());
        buf.writeDouble(pool.totalPaid());
        buf.writeVarLong(pool.blocksFound());
        buf.writeBoolean(p.solo());
    }, buf -> {
        int nb = buf.readVarInt();
        if (nb < 0 || nb > 8) throw new IllegalArgumentException("Bad board count");
        List<Board> boards = new ArrayList<>(nb);
        for (int i = 0; i < nb; i++) {
            int cat = buf.readVarInt();
            int nr = buf.readVarInt();
            // Each board's row count is checked before its list is allocated; a count of 21 throws
            // and ends decoding of the whole payload.
            if (nr < 0 || nr > 20) throw new IllegalArgumentException("Bad row count");
            List<Row> rows = new ArrayList<>(nr);
            for (int j = 0; j < nr; j++) {
                rows.add(new Row(buf.readUtf(64), buf.readDouble(), buf.readVarInt(), buf.readBoolean()));
            }
            // Rank and value are read only after the loop has consumed every row, matching the
            // encoder's order.
            boards.add(new Board(cat, rows, buf.readVarInt(), buf.readDouble()));
        }
        Records rec = new Records(buf.readDouble(), buf.readVarLong(), buf.readDouble(),
                buf.readVarLong(), buf.readDouble(), buf.readVarInt());
        Pool pool = new Pool(buf.readBoolean(), buf.readUtf(64), buf.readVarInt(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarLong());
        // solo is the last field on the wire and is read only after the pool's seven values.
        return new LeaderboardPayload(boards, rec, pool, buf.readBoolean());
    });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
