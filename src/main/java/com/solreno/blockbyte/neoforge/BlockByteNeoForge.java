/*
 * Installs the NeoForge platform service, runs the shared init, and then subscribes listeners that
 * forward NeoForge events to the loader-neutral BlockByte hooks. Registry and payload setup listen
 * on the mod bus. Commands, server lifecycle, ticks, world saves, logins and loot table loads
 * listen on the game bus. Incoming client packets reach their handler only when the sender
 * resolves to a ServerPlayer.
 */
package com.solreno.blockbyte.neoforge;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.network.BlockBytePayloads;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.world.BlockByteLootModifiers;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * NeoForge entrypoint: installs the {@link NeoForgePlatform} services, then
 * bridges NeoForge's mod-bus registration events and game-bus lifecycle events
 * to the loader-neutral {@link BlockByte} hooks.
 */
@Mod("blockbyte")
public class BlockByteNeoForge {

    public BlockByteNeoForge(IEventBus modBus) {
        // Set first so that any Services.platform() lookup from init or from the registry
        // callbacks, such as the one in BlockByteMenus.register, finds the NeoForge
        // implementation.
        Services.setPlatform(new NeoForgePlatform());
        BlockByte.init();

        // onRegister is called once per registry and picks its work by registry key.
        modBus.addListener(BlockByteNeoForge::onRegister);
        modBus.addListener(BlockByteNeoForge::onRegisterPayloads);

        // The event type of each listener is taken from its lambda parameter.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> BlockByte.registerCommands(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> BlockByte.onServerStarted(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent e) -> BlockByte.onServerStopping(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> BlockByte.onServerStopped(e.getServer()));
        // Post fires after the server's tick work, so the hook sees the state that tick produced.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> BlockByte.onServerTick(e.getServer()));
        // Save fires once for each loaded level, and only the overworld passes the check, so
        // onWorldSave runs once per save rather than once per dimension.
        NeoForge.EVENT_BUS.addListener((LevelEvent.Save e) -> {
            if (e.getLevel() instanceof ServerLevel level
                    && level.dimension() == Level.OVERWORLD) {
                BlockByte.onWorldSave(level.getServer());
            }
        });
        // The pattern match skips players that are not server players and binds the cast player
        // for the hook.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) BlockByte.onPlayerJoin(sp);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) BlockByte.onPlayerLeave(sp);
        });
        // As on Fabric, the named vanilla tables get the salvage table as one more pool.
        NeoForge.EVENT_BUS.addListener((LootTableLoadEvent e) -> BlockByteLootModifiers.salvagePoolFor(
                ResourceKey.create(Registries.LOOT_TABLE, e.getName()), e.getRegistries()).ifPresent(e.getTable()::addPool));
    }

    /**
     * Mod-bus registration. Fires once per registry; branch on the registry key
     * to run only that registry's registration.
     */
    private static void onRegister(RegisterEvent event) {
        // Each hook runs only when its own registry's event fires, and registries not named here
        // fall through with nothing done. The order of these branches does not set registration
        // order; the order in which the events fire does.
        if (event.getRegistryKey().equals(Registries.SOUND_EVENT)) {
            BlockByte.registerSounds();
        } else if (event.getRegistryKey().equals(Registries.DATA_COMPONENT_TYPE)) {
            BlockByte.registerComponents();
        } else if (event.getRegistryKey().equals(Registries.BLOCK)) {
            BlockByte.registerBlocks();
        } else if (event.getRegistryKey().equals(Registries.ITEM)) {
            BlockByte.registerItems();
        } else if (event.getRegistryKey().equals(Registries.BLOCK_ENTITY_TYPE)) {
            BlockByte.registerBlockEntities();
        } else if (event.getRegistryKey().equals(Registries.MENU)) {
            BlockByte.registerMenus();
        } else if (event.getRegistryKey().equals(Registries.CREATIVE_MODE_TAB)) {
            BlockByte.registerCreativeTabs();
        }
    }

    /**
     * Registers every custom packet (one direction each) listed in
     * {@link BlockBytePayloads}, under protocol version "1".
     */
    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered through this one registrar and so shares this protocol
        // version.
        PayloadRegistrar registrar = event.registrar("1");

        // The separate generic helpers capture each entry's T so that type, codec and handler line
        // up, which the wildcard loop variable alone could not do for the typed registrar methods.
        for (BlockBytePayloads.S2C<?> s2c : BlockBytePayloads.SERVER_TO_CLIENT) {
            registerS2C(registrar, s2c);
        }
        for (BlockBytePayloads.C2S<?> c2s : BlockBytePayloads.CLIENT_TO_SERVER) {
            registerC2S(registrar, c2s);
        }
    }

    private static <T extends CustomPacketPayload> void registerS2C(PayloadRegistrar registrar,
                                                                    BlockBytePayloads.S2C<T> s2c) {
        // Server-to-client payloads need only a type and a codec here, because
        // BlockByteNeoForgeClient attaches their handlers on the client side.
        registrar.playToClient(s2c.type(), s2c.codec());
    }

    private static <T extends CustomPacketPayload> void registerC2S(PayloadRegistrar registrar,
                                                                    BlockBytePayloads.C2S<T> c2s) {
        registrar.playToServer(c2s.type(), c2s.codec(), (payload, context) -> {
            // Packets whose context player is not a ServerPlayer are dropped without calling the
            // handler.
            if (context.player() instanceof ServerPlayer sp) {
                c2s.handler().accept(payload, sp);
            }
        });
    }
}
