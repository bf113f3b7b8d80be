/*
 * Wires the mod's client side into NeoForge and loads only on the physical client. It first
 * installs a sender that passes client packets to ClientPacketDistributor.sendToServer. It then
 * subscribes mod-bus listeners for the payload handlers, the key binding, the two menu screens,
 * two HUD layers and two block entity renderers. Game-bus listeners forward each post-tick and
 * each logout to ClientHooks. The menu types from BlockByteMenus are read only when the screen
 * event fires, not when this constructor runs.
 */
package com.solreno.blockbyte.neoforge.client;

import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.blocks.BlockByteBlocks;
import com.solreno.blockbyte.client.ClientHooks;
import com.solreno.blockbyte.client.ClientPayloadHandlers;
import com.solreno.blockbyte.client.LookAtHud;
import com.solreno.blockbyte.client.OnboardingTracker;
import com.solreno.blockbyte.client.render.NewsBoardRenderer;
import com.solreno.blockbyte.client.render.WindTurbineRenderer;
import com.solreno.blockbyte.client.screen.BatteryScreen;
import com.solreno.blockbyte.client.screen.GeneratorScreen;
import com.solreno.blockbyte.menu.BlockByteMenus;
import com.solreno.blockbyte.platform.Services;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge client entrypoint: routes client packet sends through the loader,
 * registers client payload handlers, the keybinding, the menu screens, the
 * HUD layers and the block entity renderers, and bridges client tick and disconnect to {@link ClientHooks}.
 */
@Mod(value = "blockbyte", dist = Dist.CLIENT)
public class BlockByteNeoForgeClient {

    public BlockByteNeoForgeClient(IEventBus modBus) {
        // Client-side payload sends go to the server.
        Services.setClientPlatform(packet -> ClientPacketDistributor.sendToServer(packet));

        modBus.addListener(BlockByteNeoForgeClient::onRegisterClientPayloads);
        modBus.addListener(BlockByteNeoForgeClient::onRegisterKeys);
        modBus.addListener((RegisterMenuScreensEvent e) -> {
            e.register(BlockByteMenus.GENERATOR, GeneratorScreen::new);
            e.register(BlockByteMenus.BATTERY, BatteryScreen::new);
        });
        // Each layer is added by its own listener under its own id above the crosshair, and both
        // renderers receive only the graphics context, so frame timing is not passed on.
        modBus.addListener(RegisterGuiLayersEvent.class,
                e -> e.registerAbove(VanillaGuiLayers.CROSSHAIR,
                        BlockByte.id("first_mine_tracker"),
                        (GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) -> OnboardingTracker.render(graphics)));
        modBus.addListener(RegisterGuiLayersEvent.class,
                e -> e.registerAbove(VanillaGuiLayers.CROSSHAIR,
                        BlockByte.id("look_at"),
                        (GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) -> LookAtHud.render(graphics)));
        // Constructor references serve as the renderer factories for the two block entity types.
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerBlockEntityRenderer(BlockByteBlocks.WIND_TURBINE_ENTITY, WindTurbineRenderer::new);
            e.registerBlockEntityRenderer(BlockByteBlocks.NEWS_BOARD_ENTITY, NewsBoardRenderer::new);
        });

        // Post fires after each client tick, and ClientHooks receives the Minecraft singleton
        // rather than the event.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> ClientHooks.onClientTick(Minecraft.getInstance()));
        // LoggingOut fires when the local player leaves a server, which lets ClientHooks react to
        // the connection ending.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ClientHooks.onDisconnect());
    }

    private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // The category is built from ClientHooks.CATEGORY_ID and registered with the event before
        // the portfolio key that is created with it.
        KeyMapping.Category category = new KeyMapping.Category(ClientHooks.CATEGORY_ID);
        event.registerCategory(category);
        event.register(ClientHooks.createPortfolioKey(category));
    }

    /** Registers a client handler for every server-sent payload listed in
     *  {@link ClientPayloadHandlers}. */
    private static void onRegisterClientPayloads(RegisterClientPayloadHandlersEvent event) {
        for (ClientPayloadHandlers.Handler<?> handler : ClientPayloadHandlers.HANDLERS) {
            register(event, handler);
        }
    }

    /**
     * This generic helper captures the handler's T so that its payload type and its consumer
     * agree, and the context is dropped, so handlers receive only the payload.
     */
    private static <T extends CustomPacketPayload> void register(
            RegisterClientPayloadHandlersEvent event, ClientPayloadHandlers.Handler<T> handler) {
        event.register(handler.type(), (payload, context) -> handler.handler().accept(payload));
    }
}
