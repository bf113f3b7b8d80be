/*
 * Defines a miner state record as an item data component and registers it along with a miner hum
 * sound event. registerComponents and registerSounds each store the result of Registry.register in
 * a static field. MINER_DATA and MINER_HUM stay null until those methods run, so any code that
 * reads them must run after registration.
 */
package com.solreno.blockbyte.registry;

import com.solreno.blockbyte.BlockByte;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.sounds.SoundEvent;

/**
 * Data component types and miner sound events for BlockByte.
 *
 * <p>Thermal paste is tracked as part of the {@code MINER_DATA} component
 * ({@link MinerData#thermalPasteTicks}).
 */
public final class BlockByteComponents {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private BlockByteComponents() {}

    // -------------------------------------------------------------------------
    // MinerData component
    // -------------------------------------------------------------------------

    /**
     * Persisted miner state: condition, thermal-paste timer, and installed module ids.
     */
    public record MinerData(double condition, int thermalPasteTicks, List<String> modules) {

        /**
         * Codec used for saved data. condition is required, while thermal_paste defaults to 0 and
         * modules to an empty list. Saved data that lacks those two keys still decodes.
         */
        public static final Codec<MinerData> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.fieldOf("condition").forGetter(MinerData::condition),
                Codec.INT.optionalFieldOf("thermal_paste", 0).forGetter(MinerData::thermalPasteTicks),
                Codec.STRING.listOf().optionalFieldOf("modules", List.of())
                        .forGetter(MinerData::modules))
                .apply(i, MinerData::new));

        /**
         * Network codec that writes condition, then the paste ticks as a variable-length int, then
         * modules. The list(16) wrapper limits the synced module list to 16 entries.
         */
        public static final StreamCodec<ByteBuf, MinerData> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.DOUBLE, MinerData::condition,
                        ByteBufCodecs.VAR_INT, MinerData::thermalPasteTicks,
                        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(16)), MinerData::modules,
                        MinerData::new);
    }

    /**
     * Assigned by registerComponents; null before that call.
     */
    public static DataComponentType<MinerData> MINER_DATA;

    // -------------------------------------------------------------------------
    // SoundEvent
    // -------------------------------------------------------------------------

    /** The miner hum; a variable-range event. */
    public static SoundEvent MINER_HUM;

    // -------------------------------------------------------------------------
    // Registration helpers
    // -------------------------------------------------------------------------

    /** Registers the data component types. */
    public static void registerComponents() {
        // Registered as both persistent and network-synchronized, so the value is saved with the
        // item and also sent to clients.
        MINER_DATA = Registry.register(
                BuiltInRegistries.DATA_COMPONENT_TYPE,
                BlockByte.id("miner_data"),
                DataComponentType.<MinerData>builder()
                        .persistent(MinerData.CODEC)
                        .networkSynchronized(MinerData.STREAM_CODEC)
                        .build());
    }

    /** Registers the sound events. */
    public static void registerSounds() {
        // The same id serves as the registry key and the sound event's location. A variable-range
        // event's audible distance depends on the volume it is played at.
        MINER_HUM = Registry.register(
                BuiltInRegistries.SOUND_EVENT,
                BlockByte.id("miner_hum"),
                SoundEvent.createVariableRangeEvent(BlockByte.id("miner_hum")));
    }
}
