/*
 * Packs the player's BlockByte figures into one packet for the client: balances and price, mining
 * and power numbers, halving counters, debt, a status code and a power split array. encode writes
 * the fields in a fixed order, and decode reads them back as constructor arguments, relying on
 * Java's left-to-right evaluation. The power split is delegated to PowerSplitCodec.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Synchronizes the player's BlockByte state with the client.
 */
public record SyncBlockBytePayload(double bby, long cashCents, double bbyPrice,
                                   double hashrate, double watts,
                                   int minersCount, int blocksUntilHalving,
                                   int halvingCount, double generatorWatts,
                                   double batteryPercent,
                                   double bbyPerHour,
                                   double powerCostPerHourCents, long debtCents,
                                   int status, double solarWatts,
                                   double[] powerSplit) implements CustomPacketPayload {

    public static final Type<SyncBlockBytePayload> TYPE =
            new Type<>(BlockByte.id("sync_blockbyte"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncBlockBytePayload> CODEC =
            StreamCodec.of(SyncBlockBytePayload::encode, SyncBlockBytePayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static SyncBlockBytePayload decode(RegistryFriendlyByteBuf buf) {
        // blocksUntilHalving and status use readInt, a fixed four bytes, while the neighbouring
        // ints are VarInts. Each read must use the same width as its write, or every later field
        // is misread.
        return new SyncBlockBytePayload(buf.readDouble(), buf.readVarLong(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readVarInt(),
                buf.readInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readVarLong(), buf.readInt(),
                buf.readDouble(), PowerSplitCodec.read(buf));
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncBlockBytePayload payload) {
        buf.writeDouble(payload.bby());
        buf.writeVarLong(payload.cashCents());
        buf.writeDouble(payload.bbyPrice());
        buf.writeDouble(payload.hashrate());
        buf.writeDouble(payload.watts());
        buf.writeVarInt(payload.minersCount());
        buf.writeInt(payload.blocksUntilHalving());
        buf.writeVarInt(payload.halvingCount());
        buf.writeDouble(payload.generatorWatts());
        buf.writeDouble(payload.batteryPercent());
        buf.writeDouble(payload.bbyPerHour());
        buf.writeDouble(payload.powerCostPerHourCents());
        buf.writeVarLong(payload.debtCents());
        buf.writeInt(payload.status());
        buf.writeDouble(payload.solarWatts());
        // PowerSplitCodec always writes seven floats, so a null or short array is padded: {1.5, 2}
        // decodes as {1.5, 2, 0, 0, 0, 0, 0}. Entries past the seventh are dropped, values lose
        // double precision, and negative or non-finite entries decode as 0.
        PowerSplitCodec.write(buf, payload.powerSplit());
    }
}
