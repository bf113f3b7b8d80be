/*
 * Carries a full snapshot of one miner block for its screen: tier, on/off and connection flags,
 * hashrate, power draw, temperature and condition, slot data with the ids of installed modules,
 * three multiplier figures, and the owner's name plus a co-op flag. encode and decode walk the
 * fields in one fixed order. decode also rejects a module count outside 0 to 16 and any string
 * longer than its cap.
 */
package com.solreno.blockbyte.network.payloads;

import com.solreno.blockbyte.BlockByte;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Opens the miner screen with current state + installed modules.
 */
public record OpenMinerScreenPayload(BlockPos pos, int tier, boolean enabled,
                                     double hashrate, double powerWatts, double tempCelsius,
                                     boolean connected, double condition,
                                     int thermalPasteTicks, int maxSlots,
                                     List<String> installedModules,
                                     double thermalMultiplier,
                                     double throttleCeiling,
                                     double payoutMultiplier,
                                     String ownerName,
                                     boolean coop) implements CustomPacketPayload {

    public static final Type<OpenMinerScreenPayload> TYPE =
            new Type<>(BlockByte.id("open_miner_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenMinerScreenPayload> CODEC =
            StreamCodec.of(OpenMinerScreenPayload::encode, OpenMinerScreenPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static OpenMinerScreenPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int tier = buf.readVarInt();
        boolean enabled = buf.readBoolean();
        double hashrate = buf.readDouble();
        double powerWatts = buf.readDouble();
        double tempCelsius = buf.readDouble();
        boolean connected = buf.readBoolean();
        double condition = buf.readDouble();
        int thermalPasteTicks = buf.readVarInt();
        int maxSlots = buf.readVarInt();
        // The module list is sent as a VarInt count followed by that many strings. A count below 0
        // or above 16 throws before any list is allocated, so 17 fails while 0 yields an empty
        // list.
        int n = buf.readVarInt();
        if (n < 0 || n > 16) throw new IllegalArgumentException("Bad module count");
        List<String> modules = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Each id is capped at 64 characters. readUtf throws if a longer string arrives, which
            // matches the cap that encode passes to writeUtf.
            modules.add(buf.readUtf(64));
        }
        double thermalMultiplier = buf.readDouble();
        double throttleCeiling = buf.readDouble();
        double payoutMultiplier = buf.readDouble();
        // The owner name's 96-character cap must equal the one used in encode, or names that
        // encode accepts could be rejected on read.
        String ownerName = buf.readUtf(96);
        boolean coop = buf.readBoolean();
        return new OpenMinerScreenPayload(pos, tier, enabled, hashrate, powerWatts, tempCelsius,
                connected, condition, thermalPasteTicks, maxSlots, modules,
                thermalMultiplier, throttleCeiling, payoutMultiplier, ownerName, coop);
    }

    private static void encode(RegistryFriendlyByteBuf buf, OpenMinerScreenPayload payload) {
        buf.writeBlockPos(payload.pos());
        buf.writeVarInt(payload.tier());
        buf.writeBoolean(payload.enabled());
        buf.writeDouble(payload.hashrate());
        buf.writeDouble(payload.powerWatts());
        buf.writeDouble(payload.tempCelsius());
        buf.writeBoolean(payload.connected());
        buf.writeDouble(payload.condition());
        buf.writeVarInt(payload.thermalPasteTicks());
        buf.writeVarInt(payload.maxSlots());
        // Lists longer than 16 ids are written here without complaint but make decode throw, so
        // installed modules must be kept at 16 or fewer.
        buf.writeVarInt(payload.installedModules().size());
        for (String id : payload.installedModules()) buf.writeUtf(id, 64);
        buf.writeDouble(payload.thermalMultiplier());
        buf.writeDouble(payload.throttleCeiling());
        buf.writeDouble(payload.payoutMultiplier());
        buf.writeUtf(payload.ownerName(), 96);
        buf.writeBoolean(payload.coop());
    }
}
