/*
 * Packs a controller's full status for one screen: network counts, per-tier miner counts, power,
 * economy, co-op and access data. The encoder writes each component in a fixed sequence of
 * varints, varlongs, doubles, booleans and capped strings. The decoder rebuilds the record by
 * calling the constructor with reads in exactly that sequence. The two four-element tier arrays
 * come back through readFour, and the power split goes through PowerSplitCodec last on both sides.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A snapshot of a controller's state for the Controller screen. */
public record ControllerScreenPayload(
        BlockPos pos,
        int state,
        boolean online,
        int cables, int terminals,
        int minersT1, int minersT2, int minersT3, int minersT4,
        double hashrate, double watts, double difficulty,
        double generatorWatts, double batteryJoules, double batteryCapacity,
        double bbyPerHour, double powerCostPerHourCents,
        long debtCents, long uptimeSeconds,
        double lifetimeBby,
        boolean coop, String coopName, int coopMembers, double coopHashrate,
        String ownerLabel, int foreignMachines,
        int accessMode, boolean canManage,
        double[] tierHash, double[] tierWatts, // indexed 0..3 = T1..T4
        double solarWatts, int solarPanels,
        int generatorCount, int batteryCount,
        double[] powerSplit) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ControllerScreenPayload> TYPE = new CustomPacketPayload.Type<>(
            BlockByte.id("controller_screen"));

    /**
     * The write order must match the argument order of the decoder's constructor call below. A
     * field that is added or moved must change in the same position on both sides, or every later
     * value is read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ControllerScreenPayload> CODEC = StreamCodec.of((buf, p) -> {
        buf.writeBlockPos(p.pos());
        buf.writeVarInt(p.state());
        buf.writeBoolean(p.online());
        buf.writeVarInt(p.cables());
        buf.writeVarInt(p.terminals());
        buf.writeVarInt(p.minersT1());
        buf.writeVarInt(p.minersT2());
        buf.writeVarInt(p.minersT3());
        buf.writeVarInt(p.minersT4());
        buf.writeDouble(p.hashrate());
        buf.writeDouble(p.watts());
        buf.writeDouble(p.difficulty());
        buf.writeDouble(p.generatorWatts());
        buf.writeDouble(p.batteryJoules());
        buf.writeDouble(p.batteryCapacity());
        buf.writeDouble(p.bbyPerHour());
        buf.writeDouble(p.powerCostPerHourCents());
        // Cents and seconds are longs, so they use varlongs; a value such as 300 seconds still
        // takes only two bytes.
        buf.writeVarLong(p.debtCents());
        buf.writeVarLong(p.uptimeSeconds());
        buf.writeDouble(p.lifetimeBby());
        buf.writeBoolean(p.coop());
        buf.writeUtf(p.coopName(), 64);
        buf.writeVarInt(p.coopMembers());
        buf.writeDouble(p.coopHashrate());
        buf.writeUtf(p.ownerLabel(), 96);
        buf.writeVarInt(p.foreignMachines());
        buf.writeVarInt(p.accessMode());
        buf.writeBoolean(p.canManage());
        // Exactly four entries are written per array, indices 0 to 3 for tiers T1 to T4. An array
        // shorter than four throws here, and entries past index 3 are not sent.
        for (int i = 0; i < 4; i++) buf.writeDouble(p.tierHash()[i]);
        for (int i = 0; i < 4; i++) buf.writeDouble(p.tierWatts()[i]);
        buf.writeDouble(p.solarWatts());
        buf.writeVarInt(p.solarPanels());
        buf.writeVarInt(p.generatorCount());
        buf.writeVarInt(p.batteryCount());
        PowerSplitCodec.write(buf, p.powerSplit());
    }, buf -> new ControllerScreenPayload(
            buf.readBlockPos(),
            buf.readVarInt(),
            buf.readBoolean(),
            buf.readVarInt(), buf.readVarInt(),
            buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
            buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readDouble(), buf.readDouble(),
            buf.readVarLong(), buf.readVarLong(),
            buf.readDouble(),
            buf.readBoolean(), buf.readUtf(64), buf.readVarInt(), buf.readDouble(),
            buf.readUtf(96), buf.readVarInt(),
            buf.readVarInt(), buf.readBoolean(),
            readFour(buf), readFour(buf),
            buf.readDouble(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
            PowerSplitCodec.read(buf)));

    /**
     * Reads four doubles in a row into a new array; it is called twice, first for tierHash and
     * then for tierWatts, matching the two write loops.
     */
    private static double[] readFour(RegistryFriendlyByteBuf buf) {
        double[] d = new double[4];
        for (int i = 0; i < 4; i++) d[i] = buf.readDouble();
        return d;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
