/*
 * Connects the shared BlockByte code to the Fabric loader. It installs the Fabric platform, runs
 * shared init and content registration, then registers every payload from the two payload lists.
 * It also hooks loot tables, commands, and server lifecycle, tick and connection events, each
 * forwarding to a static BlockByte method.
 */
package com.solreno.blockbyte.fabric;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.network.BlockBytePayloads;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.world.BlockByteLootModifiers;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class BlockByteFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Runs first so the platform is in place before any shared code below is called.
        Services.setPlatform(new FabricPlatform());

        BlockByte.init();

        // Registration of content
        BlockByte.registerSounds();
        BlockByte.registerComponents();
        BlockByte.registerBlocks();
        BlockByte.registerItems();
        BlockByte.registerBlockEntities();
        BlockByte.registerMenus();
        BlockByte.registerCreativeTabs();

        // Each wildcard entry goes through a generic helper so its type and codec share one
        // payload type.
        for (BlockBytePayloads.S2C<?> entry : BlockBytePayloads.SERVER_TO_CLIENT) {
            registerS2C(entry);
        }
        // Client-to-server entries also get a receiver, not just a codec.
        for (BlockBytePayloads.C2S<?> entry : BlockBytePayloads.CLIENT_TO_SERVER) {
            registerC2S(entry);
        }

        LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) -> {
            // Only tables whose source is built-in get the salvage pool; other tables are left as
            // they are.
            if (!source.isBuiltin()) return;
            // An empty Optional means no pool is added for this table key.
            BlockByteLootModifiers.salvagePoolFor(key, registries).ifPresent(tableBuilder::pool);
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                BlockByte.registerCommands(dispatcher));

        ServerLifecycleEvents.SERVER_STARTED.register(BlockByte::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(BlockByte::onServerStopping);
        ServerLifecycleEvents.SERVER_STOPPED.register(BlockByte::onServerStopped);
        // The flush and force flags are dropped, since the shared hook takes only the server.
        ServerLifecycleEvents.BEFORE_SAVE.register((server, flush, force) -> BlockByte.onWorldSave(server));

        ServerTickEvents.END_SERVER_TICK.register(BlockByte::onServerTick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                BlockByte.onPlayerJoin(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                BlockByte.onPlayerLeave(handler.player));
    }

    /**
     * Registers only the clientbound codec, so the server can encode these payloads.
     */
    private static <T extends CustomPacketPayload> void registerS2C(BlockBytePayloads.S2C<T> entry) {
        PayloadTypeRegistry.clientboundPlay().register(entry.type(), entry.codec());
    }

    private static <T extends CustomPacketPayload> void registerC2S(BlockBytePayloads.C2S<T> entry) {
        PayloadTypeRegistry.serverboundPlay().register(entry.type(), entry.codec());
        // The handler is queued with execute on the server and gets the payload plus the sending
        // player.
        ServerPlayNetworking.registerGlobalReceiver(entry.type(), (payload, context) ->
                context.server().execute(() -> entry.handler().accept(payload, context.player())));
    }
}
